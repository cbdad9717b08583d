/*
 * Drives the Ponder Director through its real client screen: each test stands the player at a
 * fixed spot holding the Director item, uses the item to open a DirectorScreen, then presses its
 * buttons by label. The first test checks that the screen opens only in creative, that picking a
 * scene pastes its structure at the player's feet and that Clear paste removes it. The second
 * edits a scene's title, adds a step, saves, and checks the file, the scene cache and Ponder's
 * compiled scenes. restore undoes the item, the game mode, the static editing state and the
 * workspace after each test.
 */
package com.stone.createinterdimensional.client.ponder.director;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.ponder.SceneFile;
import com.stone.createinterdimensional.client.ponder.SceneFiles;
import com.stone.createinterdimensional.dev.DirectorServerTest;
import com.stone.createinterdimensional.registry.ModItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Actions;
import standin.Game;

class DirectorScreenTest {
    private Game game;
    private ServerPlayer player;
    private GameType mode;
    private Path root;

    @BeforeEach
    void openWorkspace() throws IOException {
        game = Game.get();
        player = game.player();
        // The starting mode is kept so restore can put it back, since the tests switch between
        // survival and creative.
        mode = player.gameMode();
        root = DirectorServerTest.workspace();
        // Standing at x 16100.5, z 100.5 puts the player's block at 16100, 80, 100, which is where
        // the first test expects the paste to land.
        Actions.stepTo(player, new Vec3(16100.5, 80, 100.5));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PONDER_DIRECTOR.get()));
    }

    @AfterEach
    void restore() {
        Minecraft.getInstance().setScreen(null);
        // These static fields outlive the screen, so they are cleared here or the next test would
        // start in the middle of an edit.
        DirectorClient.editing = null;
        DirectorClient.origin = null;
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setGameMode(mode);
        // The tick lets the restored mode take effect before the workspace is put back.
        game.tick();
        DirectorServerTest.restoreWorkspace();
    }

    private static DirectorScreen screen() {
        // Fails the test unless the open screen is a DirectorScreen, so a bare call to this works
        // as an assertion that the screen is open.
        return assertInstanceOf(DirectorScreen.class, Minecraft.getInstance().screen);
    }

    private static void press(String label) {
        // Matches by prefix because buttons such as the scene picker show a current value after
        // their label; the first match wins, and when nothing matches an AssertionError names the
        // label.
        screen().children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().startsWith(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label)).onPress();
    }

    /** Uses the Director item as the player, in a game mode the client has heard of. */
    private void useDirector(GameType as) {
        player.setGameMode(as);
        // Without this tick the client would still hold the old mode when the item is used.
        game.tick();
        Actions.useItem(player, InteractionHand.MAIN_HAND);
    }

    @Test
    void theDirectorPastesThePickedScenesStructureAndClearsIt() throws IOException {
        // The structure is written under ponder/ so that picking demo_scene has something to
        // paste.
        DirectorServerTest.writeStructure(root.resolve(DirectorServerTest.ASSETS).resolve("ponder/demo_scene.nbt"));
        useDirector(GameType.SURVIVAL);
        // In survival the same use opens no screen; only the creative use below opens it.
        assertFalse(Minecraft.getInstance().screen instanceof DirectorScreen);
        useDirector(GameType.CREATIVE);
        screen();

        // Nothing is in sight, so the scene is pasted where the player stands.
        press("Scene: Pick a scene");
        ServerLevel level = player.serverLevel();
        BlockPos at = new BlockPos(16100, 80, 100);
        assertEquals(Blocks.GLASS, level.getBlockState(at).getBlock());
        assertEquals(Blocks.GLASS, level.getBlockState(at.east()).getBlock());
        assertTrue(player.actionBarLines.getLast().getString().contains("Pasted demo_scene at 16100, 80, 100"));
        // After the pick, the picker button shows the picked scene's name in place of its prompt.
        assertTrue(screen().children().stream().anyMatch(w -> w instanceof Button b && b.getMessage().getString().equals("Scene: demo_scene")));

        // Clearing the paste needs operator rights, so the press runs inside asOp.
        DirectorServerTest.asOp(player, () -> press("Clear paste"));
        assertTrue(level.getBlockState(at).isAir() && level.getBlockState(at.east()).isAir());
    }

    @Test
    void saveWritesTheEditedSceneToTheWorkspaceAndPonderPlaysIt() throws IOException {
        useDirector(GameType.CREATIVE);
        press("Scene: Pick a scene");
        EditBox title = screen().children().stream().filter(w -> w instanceof EditBox e && e.getValue().equals("Loading the Portal Gun"))
                .map(EditBox.class::cast).findFirst().orElseThrow();
        // EditBox ignores typed characters unless it is focused, so focus comes first; the three
        // characters are appended after the existing title.
        screen().setFocused(title);
        for (char c : " II".toCharArray()) title.charTyped(c, 0);
        press("Add");
        Path file = root.resolve(DirectorServerTest.ASSETS).resolve("ponder_scenes/demo_scene.json");
        // The step count is read from disk before Save, so the later plus one shows that the step
        // added above was written.
        int steps = SceneFile.parse(Files.readString(file)).steps.size();
        press("Save");

        SceneFile saved = SceneFile.parse(Files.readString(file));
        assertEquals("Loading the Portal Gun II", saved.title);
        assertEquals(steps + 1, saved.steps.size());
        assertTrue(Minecraft.getInstance().player.chatLines.getLast().getString().startsWith("Saved " + file));
        // Ponder was rebuilt from the saved file.
        assertEquals("Loading the Portal Gun II", SceneFiles.get("demo_scene").title);
        // Compiling the portal_gun scenes shows that the saved title reached Ponder itself and not
        // only the SceneFiles cache.
        assertTrue(PonderIndex.getSceneAccess().compile(CreateInterdimensional.asResource("portal_gun")).stream()
                .anyMatch(s -> s.getTitle().equals("Loading the Portal Gun II")));
    }
}
