package com.stone.createinterdimensional.client.pit;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.PortalSafeMode;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.portal.PortalClock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Gathers the flat gate portals and preview pits near the camera and draws them after the translucent
 * blocks stage.
 *
 * <p>Pits are drawn either masked with the stencil buffer or painted; {@link #mode} picks one.</p>
 */
public final class PitClient {
    private PitClient() {
    }

    /** How far from the camera a real pit is still drawn. */
    private static final double RANGE = 128.0;
    /** At most this many previews are kept; the oldest is dropped first. */
    private static final int MAX_PREVIEWS = 16;

    /**
     * A preview's right is fixed at creation from the look direction, and start and seed pin its
     * clock and glob layout, so it looks the same on every frame.
     */
    private record Preview(ClientLevel level, Vec3 centre, boolean down, PortalFluid fluid,
                           boolean replay, Direction right, long start, long seed) {
    }

    private static final List<Preview> PREVIEWS = new ArrayList<>();
    /** One slot per drawn pit, reused every frame so the stage renders without allocating on the hot path. */
    private static final List<PitView> VIEWS = new ArrayList<>();

    /** Set by {@link #mode} when the main framebuffer has no stencil yet; handled at the next frame start. */
    private static boolean stencilWanted = false;
    /** The stencil bits the main framebuffer reported when the stencil was turned on; -1 until then. */
    private static int stencilBits = -1;

    /** The last mode logged, so each change is logged once. */
    @Nullable
    private static String loggedMode;

    /**
     * Adds a preview pit, drawn at the point the player is looking at instead of at a real gate. The
     * cap drops the oldest first, so spamming the command cannot grow the list.
     */
    public static void addPreview(ClientLevel level, Vec3 centre, boolean down,
                                  PortalFluid fluid, boolean replay, Direction look) {
        // Removing index 0 drops the oldest, since add always appends; the list never holds more
        // than MAX_PREVIEWS.
        if (PREVIEWS.size() >= MAX_PREVIEWS) PREVIEWS.remove(0);
        PREVIEWS.add(new Preview(level, centre, down, fluid, replay, look.getClockWise(),
                level.getGameTime(), level.random.nextLong()));
    }

    /** {@link com.stone.createinterdimensional.client.pit.PitFxCommand}'s {@code clear}. */
    public static int clearPreviews() {
        // Returns how many were removed so the command can report zero as nothing to clear.
        int count = PREVIEWS.size();
        PREVIEWS.clear();
        return count;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // When no level is loaded, every preview fails the level check and is dropped.
        ClientLevel level = Minecraft.getInstance().level;
        // Previews from another level, or past their lifetime, are dropped.
        PREVIEWS.removeIf(p -> p.level != level || level.getGameTime() - p.start >= PitMath.PREVIEW_TICKS);
    }

    @SubscribeEvent
    public static void onFrameStart(RenderFrameEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        // The stencil is only turned on once a pit asked for it.
        if (stencilWanted && !main.isStencilEnabled()) {
            main.enableStencil();
            // The framebuffer must be bound before the attachment query, which reads the currently
            // bound framebuffer.
            main.bindWrite(false);
            stencilBits = GL30.glGetFramebufferAttachmentParameteri(GL30.GL_FRAMEBUFFER,
                    GL30.GL_STENCIL_ATTACHMENT, GL30.GL_FRAMEBUFFER_ATTACHMENT_STENCIL_SIZE);
            // The loop empties the GL error queue so a leftover error is not blamed on later,
            // unrelated calls.
            while (GL11.glGetError() != GL11.GL_NO_ERROR) {
                // Drain any errors the query left behind.
            }
            CreateInterdimensional.LOGGER.info("Pits: stencil buffer turned on for the main framebuffer ({} bits)", stencilBits);
        }
        // Cleared every frame; mode sets it again on the next frame if the stencil is still
        // missing.
        stencilWanted = false;
        // Once the main target has a stencil, give the other level targets one too.
        if (main.isStencilEnabled() && mc.levelRenderer.getTranslucentTarget() != null) {
            LevelRenderer lr = mc.levelRenderer;
            for (RenderTarget target : new RenderTarget[] {lr.getTranslucentTarget(), lr.getItemEntityTarget(),
                    lr.getParticlesTarget(), lr.getWeatherTarget(), lr.getCloudsTarget()}) {
                if (target != null) target.enableStencil();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Pits are drawn at this one stage so they sort over the translucent blocks already drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;

        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        // Count of filled slots in VIEWS; a view that fails a check is not counted and its slot is
        // refilled by the next candidate.
        int used = 0;
        // Real pits first, then previews.
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof GatePortalEntity portal)) continue;
            if (!portal.isFlat()
                    || portal.position().distanceToSqr(cam) >= RANGE * RANGE
                    || !fromPortal(view(used), portal, partialTick)) continue;
            // Frustum test last, once the view is filled in.
            if (!event.getFrustum().isVisible(bounds(view(used)))) continue;
            // Only now does the slot count as drawn, so a culled view is overwritten by the next
            // one.
            used++;
        }
        for (Preview preview : PREVIEWS) {
            if (preview.level != level) continue;
            if (!fromPreview(view(used), preview, level, partialTick)) continue;
            // Frustum test last, once the view is filled in.
            if (!event.getFrustum().isVisible(bounds(view(used)))) continue;
            used++;
        }
        // With nothing to draw, mode is never consulted, so the stencil is never requested.
        if (used == 0) return;

        PitRenderer.Mode mode = mode(mc);
        for (int i = 0; i < used; i++) {
            PitRenderer.render(VIEWS.get(i), cam, camera.getLeftVector(), camera.getUpVector(), mode);
        }
        // GL state is restored once after all views rather than after each one.
        PitRenderer.restore();
    }

    /**
     * VIEWS grows to cover index i and never shrinks, so slots past used keep stale data that is
     * ignored.
     */
    private static PitView view(int i) {
        while (VIEWS.size() <= i) VIEWS.add(new PitView());
        return VIEWS.get(i);
    }

    /**
     * The box spans DEPTH + 0.5 along the normal on each side of the centre, covering an up or a
     * down shaft; with DEPTH 6 that is 13 blocks long before the 1.5 margin.
     */
    private static AABB bounds(PitView view) {
        double halfLength = PitMath.DEPTH + 0.5;
        double margin = 1.5; // the rim ring, which sits past the hole radius
        Vec3 c = view.centre;
        Vec3 n = view.normal.scale(halfLength);
        return new AABB(c.subtract(n), c.add(n)).inflate(margin);
    }

    // ---------------------------------------------------------------- GatePortalEntity lifecycle

    /** Fills a view from a gate portal; false when there is nothing to draw for the local player. */
    private static boolean fromPortal(PitView view, GatePortalEntity portal, float partialTick) {
        // A negative reveal means the portal is not showing this frame.
        view.reveal = portal.getRevealFrame(partialTick);
        if (view.reveal < 0) return false;

        view.centre = portal.getPosition(partialTick);
        view.normal = portal.normal();
        // The portal's right is flipped, so the renderer's right is the opposite of the entity's.
        view.right = portal.right().scale(-1.0);
        view.up = portal.planeUp();
        view.fluid = portal.getFluid();

        // The shaft fades out with the reveal while the portal closes.
        view.shaftAlpha = portal.getPhase().isClosing() ? view.reveal / (float) PitMath.REVEAL_FRAMES : 1.0f;
        view.loopTicks = portal.loopTime(partialTick);
        view.ticks = PortalClock.now(portal) + partialTick;
        view.front = true;
        view.back = true;
        // The UUID's low bits seed the globs, so a gate keeps the same globs across frames and
        // reloads.
        view.seed = portal.getUUID().getLeastSignificantBits();

        // A gate pit is drawn only when the local player's root vehicle is in its entered or
        // arrival list.
        view.inside = localState(portal);
        return view.inside != 0;
    }

    /**
     * Where the local player's root vehicle stands with this pit: 1 if it has entered it, -1 if it
     * arrived through it, 0 otherwise.
     */
    public static int localState(GatePortalEntity portal) {
        // With no local player, no pit counts as entered.
        LocalPlayer me = Minecraft.getInstance().player;
        if (me == null) return 0;
        UUID mine = me.getRootVehicle().getUUID();
        // Keyed by the root vehicle.
        return portal.pitEntered().contains(mine) ? 1
                : portal.pitArrivals().contains(mine) ? -1
                : 0;
    }

    /** The previews' version of {@link #fromPortal}, driven by the preview's own clock. */
    private static boolean fromPreview(PitView view, Preview preview, ClientLevel level, float partialTick) {
        // Age counts from the preview's own start, so each preview runs its own timeline
        // regardless of when it was added.
        double age = level.getGameTime() - preview.start + partialTick;
        double[] state = PitMath.preview(age, preview.replay);
        view.reveal = (float) state[0];
        if (view.reveal < 0) return false;

        // Previews always lie flat.
        Direction d = preview.right;
        view.centre = preview.centre;
        view.normal = new Vec3(0, 1, 0);
        view.right = new Vec3(d.getStepX(), 0, d.getStepZ());
        // Up is the negated cross of right with the world up, lying flat in the horizontal plane.
        view.up = view.right.cross(view.normal).scale(-1.0);
        view.fluid = preview.fluid;
        // The shaft fades out with the reveal while closing.
        view.shaftAlpha = state[2] > 0.0 ? view.reveal / (float) PitMath.REVEAL_FRAMES : 1.0f;
        view.loopTicks = state[1];
        view.ticks = level.getGameTime() + partialTick;
        // Only one face is drawn: the front for a downward pit, the back for an upward one.
        view.front = preview.down;
        view.back = !preview.down;
        view.seed = preview.seed;
        view.inside = 0; // A preview has no passengers.
        return true;
    }

    // ---------------------------------------------------------------- Mode

    /** Picks masked or painted drawing for this frame, and logs the choice whenever it changes. */
    private static PitRenderer.Mode mode(Minecraft mc) {
        // Null means masked drawing; any reason set here forces painting and is logged.
        String painted = null;
        if (!ClientConfigs.get(ClientConfigs.PIT_MASK)) painted = "turned off (render.pitMask)";
        else if (PortalSafeMode.active()) painted = "portal safe mode is on";
        else if (Minecraft.useShaderTransparency()) painted = "Fabulous graphics is on";
        else if (shaderPackInUse()) painted = "a shader pack is in use";
        else if (!mc.getMainRenderTarget().isStencilEnabled()) {
            // Ask for the stencil at the next frame start and paint until then.
            stencilWanted = true;
            // Returns before logging, so this short painted phase while waiting for the stencil is
            // never logged.
            return PitRenderer.Mode.PAINTED;
        } else if (stencilBits == 0) {
            painted = "the framebuffer has no stencil bits";
        }

        String mode = painted == null ? "deep shaft, masked with the stencil buffer" : "painted (" + painted + ")";
        // Logs only when the reason text changes, not every frame.
        if (!mode.equals(loggedMode)) {
            loggedMode = mode;
            CreateInterdimensional.LOGGER.info("Pits are drawn: {}", mode);
        }
        return painted == null ? PitRenderer.Mode.MASK : PitRenderer.Mode.PAINTED;
    }

    /** Whether a shader pack is in use. */
    public static boolean shaderPackInUse() {
        return PortalSafeMode.shaderPackInUse();
    }
}
