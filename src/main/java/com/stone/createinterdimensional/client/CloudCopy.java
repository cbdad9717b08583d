/*
 * Keeps a per-player JSON copy of a gun's bookmarks and history in the config folder and offers to
 * bring it into another single-player world. save writes the copy only when the personal-copy
 * option is on and the gun is synced with the cloud. On a single-player login, onLoggingIn loads
 * the file and, if it came from a different world and holds anything, posts a chat link. The link
 * runs the client command from onRegisterCommands, which reads the file again and sends its lists
 * to the server in a CloudImportPayload.
 */
package com.stone.createinterdimensional.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.gun.Bookmark;
import com.stone.createinterdimensional.content.gun.HistoryEntry;
import com.stone.createinterdimensional.network.CloudImportPayload;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CloudCopy {

    /**
     * The same name is registered as the command and used as the link's RUN_COMMAND target, so
     * both must stay in step.
     */
    private static final String IMPORT_COMMAND = "create_interdimensional_cloud_import";

    private CloudCopy() {
    }

    /**
     * Resolves to config/create_interdimensional/cloud/<uuid>.json: one file per player UUID,
     * shared by every world and server this client joins.
     */
    private static Path file(UUID player) {
        return FMLPaths.CONFIGDIR.get().resolve("create_interdimensional")
                .resolve("cloud").resolve(player + ".json");
    }

    /**
     * Where this copy was taken, so it is only offered away from that world
     */
    private static String worldName() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getSingleplayerServer() != null)
            return mc.getSingleplayerServer().getWorldData().getLevelName();
        // On a remote server the server address is used as the name; with neither, the name is
        // empty.
        return mc.getCurrentServer() != null ? mc.getCurrentServer().ip : "";
    }

    /**
     * Write the lists already loaded into {@code gun}.
     */
    public static void save(ItemStack gun) {
        Minecraft mc = Minecraft.getInstance();
        // The file name needs the player's UUID, so nothing is written without a local player.
        if (!ClientConfigs.get(ClientConfigs.CLOUD_PERSONAL_COPY) || mc.player == null)
            return;
        if (!CloudSync.isSynced(gun))
            return; // only write a list that is synced with the cloud
        // Missing components become empty lists, so a copy always carries both lists.
        Copy copy = new Copy(worldName(), gun.getOrDefault(ModDataComponents.BOOKMARKS, List.of()),
                gun.getOrDefault(ModDataComponents.HISTORY, List.of()));
        Path path = file(mc.player.getUUID());
        try {
            // getOrThrow throws on an encode error, which the catch turns into a warning like any
            // I/O error.
            var json = Copy.CODEC.encodeStart(JsonOps.INSTANCE, copy).getOrThrow();
            // Creates the cloud folder on first save; writeString then replaces the previous copy
            // whole.
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(json),
                    StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            // Failures are only logged, so save never throws to its caller.
            CreateInterdimensional.LOGGER.warn("Couldn't save the cloud copy to {}", path, e);
        }
    }

    private static Optional<Copy> load(UUID player) {
        Path path = file(player);
        // No file yet is the normal case before the first save and gives an empty result.
        if (!Files.isRegularFile(path))
            return Optional.empty();
        try {
            var json = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
            // resultOrPartial logs decode errors and still returns a partial result when the codec
            // yields one.
            return Copy.CODEC.parse(JsonOps.INSTANCE, json)
                    .resultOrPartial(CreateInterdimensional.LOGGER::warn);
        } catch (IOException | RuntimeException e) {
            // Gson parse errors are RuntimeExceptions, so a corrupt file is caught here too and
            // just yields no copy.
            CreateInterdimensional.LOGGER.warn("Couldn't read the cloud copy {}", path, e);
            return Optional.empty();
        }
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        Minecraft mc = Minecraft.getInstance();
        if (!ClientConfigs.get(ClientConfigs.CLOUD_PERSONAL_COPY))
            return;
        // The offer is made only in single-player, matching the import command's own check.
        if (mc.getSingleplayerServer() == null) {
            return;
        }
        load(event.getPlayer().getUUID()).ifPresent(copy -> {
            // do not offer the world it was taken from
            if (copy.world().equals(worldName()))
                return;
            // A copy with no bookmarks and no history is not offered.
            if (copy.bookmarks().isEmpty() && copy.history().isEmpty())
                return;
            // Clicking runs the import command; hovering shows the world the copy came from.
            Component link = ModLang.CLOUD_IMPORT_LINK.get().withStyle(style -> style.withColor(ChatFormatting.AQUA)
                    .withUnderlined(true)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/" + IMPORT_COMMAND))
                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(copy.world()))));
            // The offer text gets both counts, e.g. 3 bookmarks and 5 history entries, followed by
            // the link.
            event.getPlayer().displayClientMessage(ModLang.CLOUD_IMPORT_OFFER
                    .get(copy.bookmarks().size(), copy.history().size())
                    .withStyle(ChatFormatting.GRAY).append(link), false);
        });
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.literal(IMPORT_COMMAND).executes(context -> {
            Minecraft mc = Minecraft.getInstance();
            // Returns 0 so Brigadier treats the command as failed when there is no player or no
            // single-player server.
            if (mc.player == null || mc.getSingleplayerServer() == null) {
                return 0;
            }
            // The file is read again at click time, so a save made after the offer is what gets
            // imported.
            Optional<Copy> copy = load(mc.player.getUUID());
            if (copy.isEmpty()) {
                mc.player.displayClientMessage(ModLang.CLOUD_IMPORT_FAILED.get().withStyle(ChatFormatting.RED),
                        false);
                return 0;
            }
            // Only the two lists are sent; the stored world name stays on the client.
            PacketDistributor.sendToServer(
                    new CloudImportPayload(copy.get().bookmarks(), copy.get().history()));
            mc.player.displayClientMessage(ModLang.CLOUD_IMPORTED.get().withStyle(ChatFormatting.GREEN), false);
            return 1;
        }));
    }

    private record Copy(String world, List<Bookmark> bookmarks, List<HistoryEntry> history) {

        /**
         * A missing "world" field decodes as an empty name, but a file lacking either list fails
         * to decode.
         */
        static final Codec<Copy> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("world", "").forGetter(Copy::world),
                Bookmark.CODEC.listOf().fieldOf("bookmarks").forGetter(Copy::bookmarks),
                HistoryEntry.CODEC.listOf().fieldOf("history").forGetter(Copy::history))
                .apply(i, Copy::new));

    }

}
