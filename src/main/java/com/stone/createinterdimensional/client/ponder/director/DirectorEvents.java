/*
 * While a director session is open (both DirectorClient.editing and DirectorClient.origin set),
 * this class handles three client events. A use-key press with a pending Pick writes the targeted
 * block, relative to origin, into the chosen step field and reopens DirectorScreen. Each client
 * tick polls the scene files for changes and redraws outlines for the build area and the selected
 * step's point fields. Each frame, at the translucent-block stage, it draws text steps as
 * camera-facing labels. All three read DirectorClient's static fields, so a pick only takes effect
 * if picking was set before the click.
 */
package com.stone.createinterdimensional.client.ponder.director;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.stone.createinterdimensional.client.ponder.SceneFile;
import com.stone.createinterdimensional.client.ponder.SceneFiles;
import com.stone.createinterdimensional.client.ponder.StepType;

import java.util.List;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Session plumbing: block picking from the world, and the 3D view of the build —
 *  outlines for positions and the text of every text step pinned in space. */
public final class DirectorEvents {
    private DirectorEvents() {}

    /** Right-click picks a block for the active field. Swallows the normal item use
     *  while picking. */
    @SubscribeEvent
    public static void onInteract(InputEvent.InteractionKeyMappingTriggered event) {
        DirectorClient.Pick pick = DirectorClient.picking;
        SceneFile file = DirectorClient.editing;
        if (pick == null || file == null || DirectorClient.origin == null) return;
        if (!event.isUseItem()) return;
        // The cancel comes before the hit checks, so the held item is never used while picking,
        // even when the pick ends up cancelled.
        event.setCanceled(true);
        event.setSwingHand(false);

        Minecraft mc = Minecraft.getInstance();
        // Clearing picking first means every outcome below ends pick mode: one click per pick.
        DirectorClient.picking = null;
        if (mc.player.isShiftKeyDown()
                || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            mc.setScreen(new DirectorScreen()); // sneaking or missing a block cancels the pick
            return;
        }
        // The step index can be stale if steps were removed after the pick began; then nothing is
        // written, but the screen still reopens.
        if (pick.step() >= 0 && pick.step() < file.steps.size()) {
            JsonObject step = file.steps.get(pick.step());
            BlockPos origin = DirectorClient.origin;
            JsonArray value = new JsonArray();
            if (pick.kind() == StepType.Kind.POS) {
                // Integer offsets from origin: a hit at (105,64,203) with origin (100,60,200)
                // stores [5,4,3].
                BlockPos rel = hit.getBlockPos().subtract(origin);
                value.add(rel.getX());
                value.add(rel.getY());
                value.add(rel.getZ());
            } else { // vectors keep one decimal of sub-block detail
                Vec3 rel = hit.getLocation().subtract(origin.getX(), origin.getY(), origin.getZ());
                // Rounds to tenths: 2.37 becomes Math.round(23.7) = 24, stored as 2.4.
                value.add(Math.round(rel.x * 10) / 10.0);
                value.add(Math.round(rel.y * 10) / 10.0);
                value.add(Math.round(rel.z * 10) / 10.0);
            }
            // JsonObject.add replaces any existing member with the same name, so re-picking
            // overwrites.
            step.add(pick.field(), value);
            DirectorClient.dirty = true;
        }
        mc.setScreen(new DirectorScreen());
    }

    /**
     * Zero means no baseline yet, so the first poll only records the timestamp and does not
     * reload.
     */
    private static long seenModified;
    private static int ticks;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Every 40 ticks, outside Ponder, reload when the scene files changed on disk.
        if (++ticks % 40 == 0 && !(mc.screen instanceof PonderUI)) {
            long modified = SceneFiles.lastModified();
            // Reloads only when a baseline exists and the timestamp differs from the last one
            // seen.
            if (seenModified != 0L && modified != seenModified) DirectorClient.reloadPonder();
            seenModified = modified;
        }

        SceneFile file = DirectorClient.editing;
        BlockPos origin = DirectorClient.origin;
        if (file == null || origin == null) return;

        // Sent every tick to the action bar so the prompt stays up until the pick ends.
        if (DirectorClient.picking != null) {
            mc.player.displayClientMessage(Component.literal(
                    "Right-click a block to set " + DirectorClient.picking.field()
                    + " (sneak to cancel)").withStyle(ChatFormatting.AQUA), true);
        }

        // Outline of the build area: the plate, 8 blocks tall.
        Outliner outliner = Outliner.getInstance();
        // A fixed key makes each tick's call target the same outline. For example, plateSize 9 at
        // origin (100,60,200) spans to (109,68,209).
        outliner.showAABB("cit_director_build", new AABB(
                Vec3.atLowerCornerOf(origin),
                Vec3.atLowerCornerOf(origin).add(file.plateSize, 8, file.plateSize)))
                .colored(0x606060).lineWidth(1 / 32f);

        int selected = DirectorClient.selected;
        // An empty step list (-1) or an out-of-range index stops here, after the build outline is
        // drawn.
        if (selected < 0 || selected >= file.steps.size()) return;
        JsonObject step = file.steps.get(selected);
        StepType type = StepType.of(step);

        // Steps with a POS "from" and a "to" draw their region as one box;
        // other point fields keep their own markers.
        boolean region = step.has("from") && step.has("to")
                && type.fields.stream().anyMatch(f -> f.name().equals("from") && f.kind() == StepType.Kind.POS);
        if (region) {
            // encapsulatingFullBlocks covers both corner blocks whichever corner is larger.
            BlockPos from = StepType.pos(step, "from").offset(origin);
            BlockPos to = StepType.pos(step, "to").offset(origin);
            outliner.showAABB("cit_director_region", AABB.encapsulatingFullBlocks(from, to))
                    .colored(0x5FD35F).lineWidth(1 / 16f);
        }

        // n gives each marker its own key and restarts at 0 every tick, so the same keys are
        // reused each time.
        int n = 0;
        for (StepType.Field f : type.fields) {
            // The region's "from"/"to" are drawn as one AABB above — don't stamp two point boxes on it.
            if (region && (f.name().equals("from") || f.name().equals("to"))) continue;
            if (f.kind() == StepType.Kind.POS) {
                BlockPos p = StepType.pos(step, f.name()).offset(origin);
                outliner.showAABB("cit_director_pos" + n++, new AABB(p))
                        .colored(0x8FB8E0).lineWidth(1 / 16f);
            } else if (f.kind() == StepType.Kind.VEC) {
                Vec3 v = StepType.vec(step, f.name()).add(origin.getX(), origin.getY(), origin.getZ());
                // VEC points are shown as a 0.2-block cube centred on the point.
                outliner.showAABB("cit_director_pos" + n++, new AABB(v, v).inflate(0.1))
                        .colored(0xFFD84A).lineWidth(1 / 16f);
            }
        }
    }

    /** Draws the text of every text step in the world, facing the camera. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Filtering to one stage keeps the labels from being drawn several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        SceneFile file = DirectorClient.editing;
        BlockPos origin = DirectorClient.origin;
        if (file == null || origin == null) return;

        Minecraft mc = Minecraft.getInstance();
        Camera camera = event.getCamera();
        Font font = mc.font;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        for (int i = 0; i < file.steps.size(); i++) {
            JsonObject step = file.steps.get(i);
            if (StepType.of(step) != StepType.TEXT || !step.has("text")) continue;
            // A missing placement counts as "near", which uses the step's anchor.
            boolean independent = "independent".equals(
                    step.has("placement") ? step.get("placement").getAsString() : "near");
            Vec3 at = independent
                    ? Vec3.atLowerCornerOf(origin).add(file.plateSize / 2.0, 7.0, file.plateSize / 2.0)
                    : StepType.vec(step, "anchor").add(origin.getX(), origin.getY(), origin.getZ());
            boolean current = i == DirectorClient.selected;
            List<FormattedCharSequence> lines = font.split(
                    Component.literal((i + 1) + ". " + step.get("text").getAsString()), 160);

            pose.pushPose();
            Vec3 cam = camera.getPosition();
            // Offsets are taken from the camera position because the pose stack here is
            // camera-relative.
            pose.translate(at.x - cam.x, at.y - cam.y, at.z - cam.z);
            pose.mulPose(camera.rotation());
            float scale = current ? 0.022f : 0.016f;
            // The negative y scale flips glyphs upright, since font y grows downward; the selected
            // step draws larger.
            pose.scale(scale, -scale, scale);

            // Centres the block vertically: 3 lines start at y = -15 and step by 10.
            int y = -lines.size() * 5;
            for (FormattedCharSequence line : lines) {
                float x = -font.width(line) / 2f;
                font.drawInBatch(line, x, y, current ? 0xFFFFFFFF : 0xB0FFFFFF, false,
                        pose.last().pose(), buffers, Font.DisplayMode.SEE_THROUGH,
                        current ? 0xC0203020 : 0x80000000, 0xF000F0);
                y += 10;
            }
            pose.popPose();
        }
        // One flush after the loop draws all buffered labels together.
        buffers.endBatch();
    }
}
