// Stand-in for the game's part, as one short example run (Minecraft 1.21.1 with NeoForge 21.1): not the real code.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Loads the mods, starts the server, lets a player join, ticks five seconds, prints what each
 * mod registered and stops.
 */
public final class Example {
    public static void main(String[] args) {
        Game game = Game.get();
        ServerPlayer player = game.player();
        // The hundred ticks run back to back, with none of the real server's 50 ms wait between
        // ticks, so the five game seconds pass at once.
        game.tick(100);
        for (ModContainer mod : game.mods) {
            String id = mod.getModId();
            System.out.printf("%s: %d blocks, %d items, %d entity types, %d block entity types, %d sounds, %d particles,"
                            + " %d data components, %d payloads%n", id,
                    count(BuiltInRegistries.BLOCK, id), count(BuiltInRegistries.ITEM, id),
                    count(BuiltInRegistries.ENTITY_TYPE, id), count(BuiltInRegistries.BLOCK_ENTITY_TYPE, id),
                    count(BuiltInRegistries.SOUND_EVENT, id), count(BuiltInRegistries.PARTICLE_TYPE, id),
                    count(BuiltInRegistries.DATA_COMPONENT_TYPE, id),
                    payloads(NetworkRegistry.SERVERBOUND.keySet(), id) + payloads(NetworkRegistry.CLIENTBOUND.keySet(), id));
        }
        List<String> tabs = new ArrayList<>();
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tabs.add(tab.getDisplayName().getString());
        System.out.printf("creative tabs: %s%n", tabs);
        System.out.printf("server commands: %s%n", game.server.getCommands().getDispatcher().getRoot().getChildren().stream()
                .map(n -> n.getName()).sorted().toList());
        System.out.printf("client commands: %s%n", game.clientCommands.getRoot().getChildren().stream()
                .map(n -> n.getName()).sorted().toList());
        System.out.printf("%s joined at %s; %d ticks run%n", player.getGameProfile().getName(),
                player.blockPosition().toShortString(), game.server.getTickCount());
        game.stopServer();
    }

    private static int count(Registry<?> registry, String namespace) {
        int n = 0;
        for (Object value : registry) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            ResourceLocation id = ((Registry) registry).getKey(value);
            if (id != null && id.getNamespace().equals(namespace)) n++;
        }
        return n;
    }

    private static long payloads(java.util.Set<ResourceLocation> ids, String namespace) {
        return ids.stream().filter(id -> id.getNamespace().equals(namespace)).count();
    }
}
