/*
 * Places the structure pastes that the Director requests and adds the /cit ponder import and clear
 * commands. A paste request is resolved to a .nbt file, read, and placed in the player's current
 * level. The player's UUID then maps to the inclusive box the paste covered and to its dimension,
 * in two static maps that handlePaste and clear keep in step. Each new paste and the clear command
 * empty that box back to air. Import copies a file from the server's schematics folder into the
 * authored ponder assets, where later pastes look first.
 */
package com.stone.createinterdimensional.dev;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.network.DirectorPastePayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server half of the Director: places the structure pastes it requests in the world,
 * and adds {@code /cit ponder import} and {@code /cit ponder clear}.
 */
public final class DirectorServer {
    /**
     * Last paste per player, as an inclusive box of world coordinates that clear empties. It holds
     * at most one box per player, since handlePaste clears before it stores a new one.
     */
    private static final Map<UUID, BoundingBox> PASTES = new HashMap<>();
    /** The dimension each remembered paste was placed in, kept alongside {@link #PASTES}. */
    private static final Map<UUID, ResourceKey<Level>> PASTE_LEVELS = new HashMap<>();

    private DirectorServer() {
    }

    /** The file for a structure name, preferring the authored source over generated output. */
    public static Optional<Path> structureFile(String name) {
        // A name such as "bridge" looks for ponder/bridge.nbt under the authored assets first.
        // Only if no regular file is there does it look under the generated resources, and the
        // result is empty when neither exists or there is no dev workspace.
        String file = "ponder/" + name + ".nbt";
        return DevWorkspace.assets(file)
                .filter(p -> Files.isRegularFile(p))
                .or(() -> DevWorkspace.generatedAssets(file).filter(p -> Files.isRegularFile(p)));
    }

    /**
     * Does nothing unless the sender is a server player who passes mayUse, so the client's request
     * alone grants nothing.
     */
    public static void handlePaste(DirectorPastePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player) || !PonderDirectorItem.mayUse(player)) {
            return;
        }
        var path = structureFile(payload.structure());
        if (path.isEmpty()) {
            player.displayClientMessage(Component.literal("No structure file for " + payload.structure()), false);
            return;
        }
        try {
            // The file is read before the old paste is cleared, so a file that fails to read
            // leaves the previous paste and its record in place.
            CompoundTag tag = NbtIo.readCompressed(path.get(), NbtAccounter.unlimitedHeap());
            ServerLevel level = player.serverLevel();
            var template = level.getStructureManager().readStructure(tag);
            BlockPos origin = payload.origin();
            // Clearing before placing keeps the new structure from being erased where it overlaps
            // the old box, and leaves one remembered paste per player.
            clear(player);
            template.placeInWorld(level, origin, origin, new StructurePlaceSettings(), level.random, Block.UPDATE_CLIENTS);
            Vec3i size = template.getSize();
            // Size is a block count, so the far corner is origin plus size minus one: a 5x3x5
            // template at (10,64,10) gives the box (10,64,10) to (14,66,14).
            PASTES.put(player.getUUID(), BoundingBox.fromCorners(origin,
                    origin.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1)));
            // Stored so that clear empties the right level even after the player has changed
            // dimension.
            PASTE_LEVELS.put(player.getUUID(), level.dimension());
            player.displayClientMessage(Component.literal("Pasted " + payload.structure() + " at " + origin.toShortString()), true);
        } catch (IOException e) {
            CreateInterdimensional.LOGGER.warn("Couldn't paste {}", path.get(), e);
        }
    }

    /**
     * Sets every position in the remembered box to air with client updates, whatever is there now,
     * and forgets the record. Returns 1 if there was a paste and 0 otherwise, and the clear
     * command uses this as its result.
     */
    private static int clear(ServerPlayer player) {
        BoundingBox box = PASTES.remove(player.getUUID());
        ResourceKey<Level> dimension = PASTE_LEVELS.remove(player.getUUID());
        if (box == null) {
            return 0;
        }
        ServerLevel level = player.server.getLevel(dimension);
        BlockPos.betweenClosedStream(box).forEach(pos ->
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS));
        return 1;
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        if (!DevWorkspace.toolsEnabled()) {
            return;
        }
        // Only registered in dev with tools enabled; even then needs permission level 2. The
        // requirement sits on "ponder": the "cit" root is shared with VeilCommands, and a merged
        // literal keeps the requirement of the node registered first.
        event.getDispatcher().register(Commands.literal("cit")
                .then(Commands.literal("ponder")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.literal("import")
                                .then(Commands.argument("schematic", StringArgumentType.string())
                                        .then(Commands.argument("scene", StringArgumentType.word())
                                                .executes(c -> importSchematic(c.getSource(),
                                                        StringArgumentType.getString(c, "schematic"),
                                                        StringArgumentType.getString(c, "scene"))))))
                        .then(Commands.literal("clear")
                                .executes(c -> {
                                    // Throws a command failure when run from a non-player source
                                    // such as the console, since pastes are kept per player.
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    int n = clear(player);
                                    c.getSource().sendSuccess(() -> Component.literal(
                                            n > 0 ? "Cleared the pasted structure" : "Nothing pasted"), false);
                                    return n;
                                }))));
    }

    private static int importSchematic(CommandSourceStack source, String schematic, String scene) {
        // Accepts the name with or without its extension: "tower" and "tower.nbt" both read
        // schematics/tower.nbt in the server directory.
        String name = schematic.endsWith(".nbt") ? schematic : schematic + ".nbt";
        Path from = source.getServer().getServerDirectory().resolve("schematics").resolve(name);
        Optional<Path> to = DevWorkspace.assets("ponder/" + scene + ".nbt");
        // The source is checked before the workspace, so a missing schematic is reported even
        // outside the dev workspace.
        if (!Files.isRegularFile(from)) {
            source.sendFailure(Component.literal("No schematic " + from));
            return 0;
        }
        if (to.isEmpty()) {
            source.sendFailure(Component.literal("No dev workspace found"));
            return 0;
        }
        try {
            // The ponder folder may not exist yet, and an existing scene file of the same name is
            // overwritten.
            Files.createDirectories(to.get().getParent());
            Files.copy(from, to.get(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            source.sendFailure(Component.literal("Couldn't copy: " + e.getMessage()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Imported " + name + " as ponder/" + scene
                + ".nbt. Set the scene structure to " + scene
                + " in the Director, then rebuild resources (restart, or gradlew processResources and F3+T) to see it in Ponder."), false);
        return 1;
    }
}
