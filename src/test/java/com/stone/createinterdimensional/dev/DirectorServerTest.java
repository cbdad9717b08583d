/*
 * Tests the dev-only Ponder director tools on the server: finding the workspace, importing a
 * schematic, pasting a structure from a client payload, clearing the paste by command, and the
 * operator check on the ponder commands. The public helpers workspace(), restoreWorkspace(),
 * writeStructure() and asOp() are also used by other test classes. workspace() points DevWorkspace
 * at a fresh temporary folder and drops the cached scene list, and restoreWorkspace() must run
 * after each test to point it back and rebuild Ponder. Pastes and clears change blocks in the live
 * worlds, so each test puts back the game mode, dimension and stray blocks it changed.
 */
package com.stone.createinterdimensional.dev;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.client.ponder.SceneFiles;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.network.DirectorPastePayload;
import com.stone.createinterdimensional.registry.ModLang;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

public class DirectorServerTest {
    /**
     * The assets path relative to a workspace root, used both to build test workspaces and to find
     * files in them.
     */
    public static final String ASSETS = "src/main/resources/assets/create_interdimensional";

    /** A dev workspace in a temporary folder, holding the test scene file; the tools read and write there. */
    public static Path workspace() throws IOException {
        // Starts the game, if it is not already running, before the workspace override is set.
        Game.get();
        Path root = Files.createTempDirectory("director-workspace");
        Path scenes = Files.createDirectories(root.resolve(ASSETS).resolve(SceneFiles.FOLDER));
        // Copies the bundled demo_scene.json test resource in as the workspace's one scene.
        try (InputStream in = DirectorServerTest.class.getResourceAsStream("/demo_scene.json")) {
            Files.copy(in, scenes.resolve("demo_scene.json"));
        }
        // The override comes first, then the invalidate, so SceneFiles rereads from the new root
        // instead of returning a list cached from the old one.
        DevWorkspace.setOverride(root.toString());
        SceneFiles.invalidate();
        return root;
    }

    /** The workspace the client config names (none: found from the working directory), and Ponder rebuilt from it. */
    public static void restoreWorkspace() {
        // workspaceLookup shows that a blank path means no override, so the root is then looked
        // for from the working directory.
        DevWorkspace.setOverride(ClientConfigs.DEV_WORKSPACE_PATH.get());
        SceneFiles.invalidate();
        PonderIndex.reload();
    }

    /** A structure file of two glass blocks side by side along x. */
    public static void writeStructure(Path file) throws IOException {
        // A single glass palette entry; each block's state index 0 points to it.
        ListTag palette = new ListTag();
        palette.add(NbtUtils.writeBlockState(Blocks.GLASS.defaultBlockState()));
        ListTag blocks = new ListTag();
        for (int x = 0; x < 2; x++) {
            CompoundTag block = new CompoundTag();
            block.put("pos", ints(x, 0, 0));
            block.putInt("state", 0);
            blocks.add(block);
        }
        CompoundTag tag = new CompoundTag();
        // A size of 2 × 1 × 1 matches the two blocks at x 0 and x 1.
        tag.put("size", ints(2, 1, 1));
        tag.put("palette", palette);
        tag.put("blocks", blocks);
        Files.createDirectories(file.getParent());
        // Written compressed, the form structure files are read back in.
        NbtIo.writeCompressed(tag, file);
    }

    /**
     * Builds a list of int tags, the form used here for "pos" and "size".
     */
    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int v : values) list.add(IntTag.valueOf(v));
        return list;
    }

    /** Runs {@code run} with the player an operator, as it was after. */
    public static void asOp(ServerPlayer player, Runnable run) {
        var list = player.getServer().getPlayerList();
        // The player is deopped afterwards only if they were not an operator before, and the
        // finally block ensures this happens even if run throws.
        boolean was = list.isOp(player.getGameProfile());
        list.op(player.getGameProfile());
        try { run.run(); } finally { if (!was) list.deop(player.getGameProfile()); }
    }

    private static String chat(ServerPlayer player) {
        // Joins the chat lines and the action-bar lines into one string, so a single contains()
        // finds a message in either place.
        return String.join("\n", player.chatLines.stream().map(c -> c.getString()).toList())
                + "\n" + String.join("\n", player.actionBarLines.stream().map(c -> c.getString()).toList());
    }

    @AfterEach
    void restore() {
        restoreWorkspace();
    }

    @Test
    void importCopiesASchematicFromTheServerFolderIntoTheWorkspace() throws IOException {
        Path root = workspace();
        ServerPlayer player = Game.get().player();
        // Import reads schematics from the server directory's schematics folder, by name without
        // the .nbt extension.
        Path schematic = player.getServer().getServerDirectory().resolve("schematics/bridge.nbt");
        writeStructure(schematic);
        // Clears the chat first so the checks below see only this test's messages.
        player.chatLines.clear();
        asOp(player, () -> {
            Actions.command(player, "cit ponder import bridge imported_scene");
            // A name with no schematic answers "No schematic" and writes nothing.
            Actions.command(player, "cit ponder import missing other_scene");
        });
        Path copied = root.resolve(ASSETS).resolve("ponder/imported_scene.nbt");
        // The import is a byte-for-byte copy into the workspace's ponder folder.
        assertArrayEquals(Files.readAllBytes(schematic), Files.readAllBytes(copied));
        assertTrue(chat(player).contains("Imported bridge.nbt as ponder/imported_scene.nbt"), chat(player));
        assertTrue(chat(player).contains("No schematic"), chat(player));
        assertFalse(Files.exists(root.resolve(ASSETS).resolve("ponder/other_scene.nbt")));
        // The copy is what a paste then reads for that structure.
        assertEquals(Optional.of(copied), DirectorServer.structureFile("imported_scene"));
    }

    @Test
    void ponderCommandsNeedAnOperatorWhileTheVeilCommandsStayOpen() {
        Game game = Game.get();
        // A fresh player who is not an operator; the finally block makes them leave even if a
        // check fails.
        ServerPlayer guest = game.join("PonderGuest");
        try {
            Actions.command(guest, "cit ponder clear");
            // The ponder subcommands are hidden from non-operators, so the command parser rejects
            // them as unknown instead of denying them.
            assertTrue(chat(guest).contains("Unknown or incomplete command"), chat(guest));
            Actions.command(guest, "cit veil status");
            // The veil commands answer a non-operator normally.
            assertTrue(chat(guest).contains(ModLang.VEIL_VEILED_NO.get().getString()), chat(guest));
            guest.chatLines.clear();
            asOp(guest, () -> Actions.command(guest, "cit ponder clear"));
            // As an operator the same command runs, and with nothing pasted it only reports that.
            assertTrue(chat(guest).contains("Nothing pasted"), chat(guest));
        } finally {
            game.leave(guest);
        }
    }

    @Test
    void workspaceLookup() throws IOException {
        Game.get();
        // No override: the working directory (the repository) holds the marker folder.
        DevWorkspace.setOverride(" ");
        assertEquals(Optional.of(Path.of("").toAbsolutePath()), DevWorkspace.root());
        // An override without the marker gives no workspace, not the search.
        Path bare = Files.createTempDirectory("bare-workspace");
        DevWorkspace.setOverride(bare.toString());
        // With an override set, a folder without the marker gives no root; the lookup does not
        // fall back to searching.
        assertEquals(Optional.empty(), DevWorkspace.root());
        // With no root there is no structure file to find.
        assertEquals(Optional.empty(), DirectorServer.structureFile("demo_scene"));

        Path root = workspace();
        assertEquals(Optional.of(root.resolve(ASSETS).resolve("ponder/x.nbt")), DevWorkspace.assets("ponder/x.nbt"));
        assertEquals(Optional.of(root.resolve(ASSETS).resolve(SceneFiles.FOLDER)), SceneFiles.workspaceFolder());
        // A structure comes from the authored file first, else from the data run's output.
        assertEquals(Optional.empty(), DirectorServer.structureFile("demo_scene"));
        Path generated = root.resolve("src/generated/resources/assets/create_interdimensional/ponder/demo_scene.nbt");
        writeStructure(generated);
        // With no authored file, the data run's generated output under src/generated is used.
        assertEquals(Optional.of(generated), DirectorServer.structureFile("demo_scene"));
        Path authored = root.resolve(ASSETS).resolve("ponder/demo_scene.nbt");
        writeStructure(authored);
        // Once an authored file exists, it wins over the generated one.
        assertEquals(Optional.of(authored), DirectorServer.structureFile("demo_scene"));
        // Scene files are read from the workspace folder: its .json files, skipping bad ones and those without an id.
        Path scenes = root.resolve(ASSETS).resolve(SceneFiles.FOLDER);
        Files.writeString(scenes.resolve("bad.json"), "[1]");
        Files.writeString(scenes.resolve("no_id.json"), "{\"title\":\"x\"}");
        Files.writeString(scenes.resolve("notes.txt"), "{\"id\":\"notes\"}");
        // Only demo_scene is listed: bad.json is not an object, no_id.json has no id, and
        // notes.txt is not a .json file.
        assertEquals(java.util.List.of("demo_scene"), SceneFiles.all().stream().map(f -> f.id).toList());
    }

    @Test
    void aNewPasteOrAClearEmptiesThePreviousPastesBox() throws IOException {
        Game game = Game.get();
        ServerPlayer player = game.player();
        ServerLevel level = player.serverLevel();
        writeStructure(workspace().resolve(ASSETS).resolve("ponder/demo_scene.nbt"));
        // Moves the player next to the paste site, away from where the other tests work.
        Actions.stepTo(player, new Vec3(16300.5, 80, 300.5));
        // Saves the game mode so the finally block can put it back.
        GameType mode = player.gameMode();
        BlockPos first = new BlockPos(16300, 80, 310), second = new BlockPos(16300, 80, 320);
        try {
            // A survival player who isn't an operator may not paste.
            player.setGameMode(GameType.SURVIVAL);
            PacketDistributor.sendToServer(new DirectorPastePayload("demo_scene", first));
            assertTrue(level.getBlockState(first).isAir());

            player.setGameMode(GameType.CREATIVE);
            player.chatLines.clear();
            // A scene name with no structure file gets a chat message and pastes nothing.
            PacketDistributor.sendToServer(new DirectorPastePayload("nothing", first));
            assertTrue(chat(player).contains("No structure file for nothing"), chat(player));

            PacketDistributor.sendToServer(new DirectorPastePayload("demo_scene", first));
            // The structure is two glass blocks along x, so both first and first.east() become
            // glass.
            assertEquals(Blocks.GLASS, level.getBlockState(first.east()).getBlock());
            // A block changed inside the box since the paste goes with it; one beside the box stays.
            level.setBlock(first, Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(first.east(2), Blocks.STONE.defaultBlockState(), 3);
            PacketDistributor.sendToServer(new DirectorPastePayload("demo_scene", second));
            // Pasting elsewhere first empties the whole previous box, including the block changed
            // since that paste.
            assertTrue(level.getBlockState(first).isAir() && level.getBlockState(first.east()).isAir());
            assertEquals(Blocks.STONE, level.getBlockState(first.east(2)).getBlock());
            assertEquals(Blocks.GLASS, level.getBlockState(second).getBlock());

            player.chatLines.clear();
            asOp(player, () -> {
                // Run twice: the first clear empties the paste, and the second finds nothing left
                // to clear.
                Actions.command(player, "cit ponder clear");
                Actions.command(player, "cit ponder clear");
            });
            assertTrue(level.getBlockState(second).isAir() && level.getBlockState(second.east()).isAir());
            // (?s) lets .* cross the newlines between messages, so the pattern also checks that
            // the two messages come in that order.
            assertTrue(chat(player).matches("(?s).*Cleared the pasted structure.*Nothing pasted.*"), chat(player));
        } finally {
            player.setGameMode(mode);
            // Removes the stone placed outside the box, which no clear takes away.
            level.setBlock(first.east(2), Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void aClearFromAnotherDimensionEmptiesThePasteWhereItWasMade() throws IOException {
        Game game = Game.get();
        ServerPlayer player = game.player();
        ServerLevel overworld = game.server.overworld(), nether = game.server.getLevel(Level.NETHER);
        writeStructure(workspace().resolve(ASSETS).resolve("ponder/demo_scene.nbt"));
        Actions.stepTo(player, new Vec3(16300.5, 80, 400.5));
        GameType mode = player.gameMode();
        BlockPos at = new BlockPos(16300, 80, 410);
        try {
            player.setGameMode(GameType.CREATIVE);
            PacketDistributor.sendToServer(new DirectorPastePayload("demo_scene", at));
            // The player moves to the Nether at the same coordinates, and a Nether block is placed
            // at the same position as the paste.
            player.teleportTo(nether, 16300.5, 80, 400.5, 0, 0);
            nether.setBlock(at, Blocks.STONE.defaultBlockState(), 3);
            asOp(player, () -> Actions.command(player, "cit ponder clear"));
            assertTrue(overworld.getBlockState(at).isAir() && overworld.getBlockState(at.east()).isAir());
            // The clear empties the box in the Overworld, where the paste was made, and leaves the
            // Nether block untouched even though the player is now there.
            assertEquals(Blocks.STONE, nether.getBlockState(at).getBlock());
        } finally {
            player.teleportTo(overworld, 16300.5, 80, 400.5, 0, 0);
            player.setGameMode(mode);
            nether.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
