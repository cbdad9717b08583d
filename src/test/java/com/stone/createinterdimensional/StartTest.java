/*
 * Checks the mod's start-up in a fixed order: how config reads behave before and after the game
 * loads, what the load registers, and whether game-bus handlers run on server ticks. The first
 * test can only see unloaded specs if no earlier test has called Game.get(), which is why this
 * class and its methods carry ordering annotations. The later tests reuse the game the first one
 * loaded through the Game singleton. The config value that is changed is put back to its default,
 * so the shared state stays as it was.
 */
package com.stone.createinterdimensional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Game;

/** Runs first: it sees the configs before the game loads the mod, then loads it. */
@Order(1)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

    @Test
    @Order(1)
    void configValuesReadTheDefaultUntilTheSpecLoads() {
        // Until the server spec loads, ModConfigs.get has to fall back to the value's declared
        // default rather than fail.
        assertFalse(ModConfigs.SERVER_SPEC.isLoaded());
        assertEquals(ModConfigs.VIAL_CAPACITY.getDefault(), ModConfigs.get(ModConfigs.VIAL_CAPACITY));
        // The first Game.get() loads the mod, and with it both the server and the client config
        // specs.
        Game.get();
        assertTrue(ModConfigs.SERVER_SPEC.isLoaded());
        assertTrue(ClientConfigs.SPEC.isLoaded());
        // Once the spec is loaded, a set value is read back through ModConfigs.get and the default
        // is no longer used.
        ModConfigs.VIAL_CAPACITY.set(123);
        assertEquals(123, ModConfigs.get(ModConfigs.VIAL_CAPACITY));
        // The default goes back in because every later test shares this config value.
        ModConfigs.VIAL_CAPACITY.set(ModConfigs.VIAL_CAPACITY.getDefault());
    }

    @Test
    @Order(2)
    void theModRegistersItsContentPayloadsAndCommands() {
        Game game = Game.get();
        // Each id is turned into the mod's namespace by CreateInterdimensional.asResource before
        // the lookup, so only the path is listed here.
        registered(BuiltInRegistries.BLOCK, "portal_frame", "portal_emitter", "portal_controller", "sub_ether_veil",
                "sub_ether_barrier");
        registered(BuiltInRegistries.ITEM, "warp_dust", "empty_portal_vial", "interdimensional_portal_vial", "portal_gun");
        registered(BuiltInRegistries.ENTITY_TYPE, "portal", "gate_portal", "portal_melt");
        registered(BuiltInRegistries.BLOCK_ENTITY_TYPE, "portal_emitter", "portal_controller", "sub_ether_barrier", "sub_ether_veil");
        registered(BuiltInRegistries.SOUND_EVENT, "condensing_charge", "portal_ambient", "gun_fire", "gun_error",
                "gun_screen_open", "portal_open", "portal_close", "portal_travel");
        registered(BuiltInRegistries.PARTICLE_TYPE, "goop_green", "goop_blue", "goop_purple", "portal_glow");
        registered(BuiltInRegistries.DATA_COMPONENT_TYPE, "fluid_amount", "installed_vial", "destination");
        // Payload ids are looked up in the map for their own direction, so a payload registered
        // the wrong way round fails here.
        assertTrue(NetworkRegistry.SERVERBOUND.containsKey(CreateInterdimensional.asResource("enter_portal")));
        assertTrue(NetworkRegistry.CLIENTBOUND.containsKey(CreateInterdimensional.asResource("portal_transit")));
        var commands = game.server.getCommands().getDispatcher().getRoot();
        // Both the full command name and the short "cit" name must be children of the dispatcher's
        // root.
        assertNotNull(commands.getChild("interdimensional"));
        assertNotNull(commands.getChild("cit"));
    }

    /**
     * Fails on the first id that is missing, and the message names both the registry and the id.
     * With no ids given it passes without checking anything.
     */
    private static void registered(Registry<?> registry, String... ids) {
        for (String id : ids) assertTrue(registry.containsKey(CreateInterdimensional.asResource(id)), registry + " lacks " + id);
    }

    @Test
    @Order(3)
    void theGameBusHandlersReceiveTheServerTick() {
        Game game = Game.get();
        BlockPos at = new BlockPos(0, 80, 0);
        // The barrier's refresh tick is the server's current tick, so staleness is counted from
        // this moment.
        BarrierRegistry.refresh(Level.OVERWORLD, new BarrierRegistry.Barrier(at, 8, 1, BarrierRegistry.Mode.BOTH, false, false),
                game.server.getTickCount());
        // After one tick the entry is still fresh, so the anchor at the barrier's centre is
        // blocked.
        game.tick();
        assertTrue(BarrierRegistry.blocksAnchor(game.server.overworld(), Vec3.atCenterOf(at), 1));
        // An entry nobody refreshes goes stale on the server tick.
        game.tick(60);
        // A refresh that blocked after 1 tick and not after 61 means the stale cut-off lies
        // somewhere above one tick and at or below 61.
        assertFalse(BarrierRegistry.blocksAnchor(game.server.overworld(), Vec3.atCenterOf(at), 1));
    }
}
