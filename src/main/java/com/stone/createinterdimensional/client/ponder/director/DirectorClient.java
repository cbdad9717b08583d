package com.stone.createinterdimensional.client.ponder.director;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.ponder.SceneFile;
import com.stone.createinterdimensional.client.ponder.SceneFiles;
import com.stone.createinterdimensional.client.ponder.ScenePlayer;
import com.stone.createinterdimensional.client.ponder.StepType;
import com.stone.createinterdimensional.network.DirectorPastePayload;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.ScreenOpener;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderStoryBoardEntry;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side director session: the scene being edited, the step cursor and block-picking
 *  mode. */
public final class DirectorClient {
    private DirectorClient() {}

    /** The scene being edited, or null when no session is open. */
    @Nullable
    static SceneFile editing;
    /** World position the structure was pasted at and all relative coords resolve against. */
    @Nullable
    static BlockPos origin;
    /** Index of the selected step; -1 when the scene has no steps. */
    static int selected = -1;
    /** Non-null while the next right-clicked block should be written into this field. */
    @Nullable
    static Pick picking;
    /** Unsaved edits buffered in {@link #editing}. */
    static boolean dirty;

    /** A pending block pick: which field of which step to fill, and how to store it. */
    public record Pick(int step, String field, StepType.Kind kind) {}

    public static void open() {
        Minecraft.getInstance().setScreen(new DirectorScreen());
    }

    /** Start editing {@code id} at the block you're looking at (or under your feet),
     *  asking the server to paste its structure there. */
    static void load(String id) {
        SceneFile file = SceneFiles.get(id);
        if (file == null) return;

        Minecraft mc = Minecraft.getInstance();
        // Place one block out from the face being looked at, so the paste lands beside the clicked
        // block rather than replacing it; with no block targeted the player's own position is
        // used.
        BlockPos at = mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                ? hit.getBlockPos().relative(hit.getDirection())
                : mc.player.blockPosition();

        // Edits go to a copy, so the cached scene from SceneFiles stays untouched until save
        // writes the copy to disk.
        editing = file.copy();
        origin = at;
        // Keeps the rule that selected is -1 exactly when the scene has no steps.
        selected = editing.steps.isEmpty() ? -1 : 0;
        dirty = false;
        // The paste request is sent after the local session state is set, using the same position
        // stored as origin.
        PacketDistributor.sendToServer(new DirectorPastePayload(editing.structure, at));
    }

    /** Compile the in-progress session (unsaved edits included) into a live scene and
     *  open Ponder's own player on it. */
    static void preview() {
        if (editing == null) return;
        // Another copy, so the compiled preview keeps a snapshot and later edits don't change the
        // scene while it plays.
        SceneFile file = editing.copy();

        // A scene with no components falls back to the portal gun; otherwise only the first listed
        // component is used.
        ResourceLocation component = file.components.isEmpty()
                ? CreateInterdimensional.asResource("portal_gun")
                : ResourceLocation.parse(file.components.getFirst());
        PonderStoryBoardEntry entry = new PonderStoryBoardEntry(
                (builder, util) -> ScenePlayer.play(builder, util, file),
                "create_interdimensional",
                CreateInterdimensional.asResource(file.structure),
                component);
        List<PonderScene> scenes = PonderIndex.getSceneAccess().compile(List.of(entry));
        // If compilation yields no scenes, nothing opens and the editor stays where it was.
        if (!scenes.isEmpty()) ScreenOpener.transitionTo(new DirectorPreviewUI(scenes));
    }

    /** Write the open scene to disk and reload the ponder index. */
    static void save() {
        if (editing == null) return;
        Minecraft mc = Minecraft.getInstance();
        try {
            // dirty is cleared only after the write succeeds; on IOException the edits stay marked
            // unsaved.
            Path path = SceneFiles.save(editing.copy());
            dirty = false;
            reloadPonder();
            mc.player.displayClientMessage(Component.literal("Saved " + path).withStyle(ChatFormatting.GREEN), false);
        } catch (IOException e) {
            mc.player.displayClientMessage(Component.literal("Couldn't save: " + e.getMessage())
                    .withStyle(ChatFormatting.RED), false);
        }
    }

    static void reloadPonder() {
        // Invalidate the file cache before reloading, so the Ponder index rebuilds from what is
        // now on disk.
        SceneFiles.invalidate();
        PonderIndex.reload();
    }

    /** PonderUI showing the compiled preview scenes. */
    static final class DirectorPreviewUI extends PonderUI {
        DirectorPreviewUI(List<PonderScene> scenes) {
            super(scenes);
        }
    }
}
