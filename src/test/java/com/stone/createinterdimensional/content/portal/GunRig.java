package com.stone.createinterdimensional.content.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModItems;
import com.stone.createinterdimensional.registry.ModLang;
import com.stone.createinterdimensional.registry.ModSounds;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

import standin.Actions;
import standin.Game;

/** The portal gun tests' shared set-up, in their area (overworld x 9000..9999). */
public final class GunRig {
    private GunRig() {}

    /** The game, with the client's own player joined first, so that others who join are not it. */
    public static Game game() {
        Game game = Game.get();
        // Called only for its effect: the client's own player joins before anyone else.
        game.player();
        return game;
    }

    public static ServerLevel level(ResourceKey<Level> key) {
        return game().server.getLevel(key);
    }

    /** Fills the box (both corners included) with the block, air clears it. */
    public static void fill(ServerLevel level, int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        // Both corners are included. UPDATE_CLIENTS sends the change to clients without updating
        // neighbouring blocks.
        for (BlockPos pos : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1))
            level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /** A stone floor whose top is at y, 2r+1 wide around x, z, with air above it. */
    public static void floor(ServerLevel level, int x, int y, int z, int r) {
        // For example, floor(level, 9100, 64, 0, 2) gives stone at y 63 over x 9098..9102, z
        // -2..2, and clears air at y 64..72, 9 layers.
        fill(level, x - r, y - 1, z - r, x + r, y - 1, z + r, Blocks.STONE);
        fill(level, x - r, y, z - r, x + r, y + 8, z + r, Blocks.AIR);
    }

    /** A gun with a vial of the fluid holding amount mB, aimed at the destination (null: none). */
    public static ItemStack gun(PortalFluid fluid, int amount, Destination destination) {
        ItemStack gun = new ItemStack(ModItems.PORTAL_GUN.get());
        // With a null fluid the gun has no vial and amount is ignored.
        if (fluid != null)
            PortalGunItem.setVial(gun, PortalVialItem.withContents(new ItemStack(fluid.vial()), fluid, amount));
        if (destination != null) gun.set(ModDataComponents.DESTINATION, destination);
        return gun;
    }

    public static int fluidLeft(ItemStack gun) {
        return PortalVialItem.getAmount(PortalGunItem.getVial(gun));
    }

    /** The client's own player, standing at the spot and looking that way, holding only the gun, its records cleared. */
    public static ServerPlayer shooter(ItemStack gun, double x, double y, double z, float yRot, float xRot) {
        ServerPlayer player = game().player();
        // Teleports across dimensions only when needed; place() then moves the player within the
        // overworld.
        if (player.level() != level(Level.OVERWORLD)) player.teleportTo(level(Level.OVERWORLD), x, y, z, yRot, xRot);
        place(player, gun, x, y, z, yRot, xRot);
        return player;
    }

    /** Puts the player at the spot, holding only the gun, in survival, standing still, with its lines and sounds cleared. */
    public static void place(ServerPlayer player, ItemStack gun, double x, double y, double z, float yRot, float xRot) {
        player.getInventory().clearContent();
        // Slot 0 is selected, so the gun set in the main hand is the held slot.
        player.getInventory().selected = 0;
        player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        player.setGameMode(GameType.SURVIVAL);
        player.setShiftKeyDown(false);
        // The velocity is zeroed and the head turned with the body, so the player's aim is exactly
        // yRot and xRot.
        player.setDeltaMovement(Vec3.ZERO);
        player.moveTo(x, y, z, yRot, xRot);
        player.setYHeadRot(yRot);
        player.actionBarLines.clear();
        player.notifySounds.clear();
        game().tick();
    }

    /** The last action-bar line the player was shown. */
    public static Component lastLine(ServerPlayer player) {
        List<Component> lines = player.actionBarLines;
        // Null when the player was shown nothing.
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    public static List<PortalEntity> portals(ServerLevel level, Vec3 around, double r) {
        return level.getEntitiesOfClass(PortalEntity.class, new AABB(around, around).inflate(r));
    }

    /** The one open (not closing) portal within r of the point. */
    public static PortalEntity onlyPortal(ServerLevel level, Vec3 around, double r) {
        // Closing portals are left out; exactly one open portal must remain, or the test fails.
        List<PortalEntity> open = portals(level, around, r).stream().filter(p -> !p.isClosing()).toList();
        assertEquals(1, open.size(), "open portals near " + around);
        return open.get(0);
    }

    /** Uses the gun and checks the refusal: its red action-bar line, the error sound, no fluid spent, no portal. */
    public static void assertRefused(ServerPlayer player, ModLang.Entry line, int fluid) {
        player.actionBarLines.clear();
        player.notifySounds.clear();
        // Portals within 1000 blocks are counted before the use and again after, so a refused shot
        // must add none.
        int portals = portals(player.serverLevel(), player.position(), 1000).size();
        Actions.useItem(player, InteractionHand.MAIN_HAND);
        Component shown = lastLine(player);
        assertNotNull(shown, line.key());
        assertEquals(line.key(), ((TranslatableContents) shown.getContents()).getKey());
        // 0xFF5555 is the red used for refusals.
        assertEquals(0xFF5555, shown.getStyle().getColor().getValue());
        // Exactly one sound, the gun's error sound.
        assertEquals(List.of(ModSounds.GUN_ERROR.get()), player.notifySounds.stream().map(ServerPlayer.NotifySound::sound).toList());
        assertEquals(fluid, fluidLeft(player.getMainHandItem()));
        assertEquals(portals, portals(player.serverLevel(), player.position(), 1000).size());
    }

    /** Closes the client player's portals, empties its hands and clears every entity but players out of the area. */
    public static void cleanUp() {
        MinecraftServer server = game().server;
        ServerPlayer player = game().player();
        PortalManager.close(server, player.getUUID());
        player.getInventory().clearContent();
        // Back in the overworld, inside the test area.
        if (player.level() != server.overworld()) player.teleportTo(server.overworld(), 9100.5, 64, 0.5, 0, 0);
        // Covers x 9000..10000 and z 0..1000 at every height from -64 to 320.
        for (ServerLevel level : server.getAllLevels())
            for (Entity e : level.getEntities((Entity) null, new AABB(9000, -64, 0, 10000, 320, 1000)))
                if (!(e instanceof Player)) e.discard();
    }

    /** Sets config values for the test and hands back what puts them back. */
    public static final class Configs implements AutoCloseable {
        /**
         * Keeps the first value seen for each setting, in the order they were set.
         */
        private final Map<ModConfigSpec.ConfigValue<Object>, Object> old = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        public <T> Configs set(ModConfigSpec.ConfigValue<T> value, T to) {
            // putIfAbsent keeps the value from before the first set, so setting the same value
            // twice still restores the original. The cast only lets values of different types
            // share one map.
            old.putIfAbsent((ModConfigSpec.ConfigValue<Object>) value, value.get());
            value.set(to);
            return this;
        }

        @Override
        public void close() {
            // Each value goes back to what it held before this Configs first changed it.
            old.forEach(ModConfigSpec.ConfigValue::set);
        }
    }

    public static Configs configs() {
        // Shots in these tests don't wait on each other unless a test asks for the cooldown.
        return new Configs().set(ModConfigs.GUN_COOLDOWN_SECONDS, 0.0);
    }
}
