package com.stone.createinterdimensional.client.anchor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity;
import com.stone.createinterdimensional.content.anchor.AnchorStatus;
import com.stone.createinterdimensional.network.AnchorFieldPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side state of the dimensional-anchor fields: where each field is, how large it is,
 * which fluid tints it, the generator speed driving it and which stage of its timeline it is in.
 * Fields come from local controllers, from server snapshots, or from a local-only preview, and
 * are drawn by {@link AnchorFieldRenderer}.
 *
 * <p>Fields that stop being updated expire on their own after {@link #TIMEOUT_TICKS} ticks.
 */
public final class AnchorFieldClient {
    /** Extra distance beyond a field's radius within which it is still drawn. */
    public static final double RANGE = 128.0;

    /**
     * Forty ticks is two seconds at the usual twenty ticks per second; a field is dropped once its
     * idle count goes beyond this.
     */
    private static final int TIMEOUT_TICKS = 40;

    /** Live field per controller block. */
    private static final Map<BlockPos, AnchorField> CONTROLLERS = new HashMap<>();

    /** Last tick's "in teleport window" state, so {@link #fromController} fires {@link AnchorField#teleported()} exactly once on the rising edge. */
    private static final Map<BlockPos, Boolean> TELEPORTING = new HashMap<>();

    /** Remote fields are keyed by the move's id and whether this is the destination side. */
    private record RemoteKey(UUID move, boolean destination) {}

    /** Fields received from the server; they expire after {@link #TIMEOUT_TICKS} ticks without an update. */
    private static final Map<RemoteKey, AnchorField> REMOTE = new HashMap<>();

    /**
     * One renderer is shared by all fields, since its scratch arrays are refilled on every render
     * call; it must only be used from the render thread.
     */
    private static final AnchorFieldRenderer RENDERER = new AnchorFieldRenderer();

    /** At most one preview at a time: the current one is replaced when a new one starts. */
    @Nullable
    private static Preview preview;

    private AnchorFieldClient() {
    }

    /** Map a controller phase to the field's stage. */
    public static AnchorFieldTimeline.Stage stageOf(AnchorControllerBlockEntity.Phase phase) {
        return switch (phase) {
            case WARMUP -> AnchorFieldTimeline.Stage.WARMUP;
            // The teleport happens while the field is sealed, so TELEPORTING keeps the sealed stage.
            case SEALED, TELEPORTING -> AnchorFieldTimeline.Stage.SEALED;
            case COLLAPSING -> AnchorFieldTimeline.Stage.COLLAPSING;
            case POPPING -> AnchorFieldTimeline.Stage.POPPING;
            // Every other controller phase maps to NONE, so fromController drops the field in
            // those phases.
            default -> AnchorFieldTimeline.Stage.NONE;
        };
    }

    /**
     * Feed the live field from its controller's synced status, or drop it when the
     * controller has no stage or no centre.
     */
    public static void fromController(AnchorControllerBlockEntity be) {
        BlockPos key = be.getBlockPos();
        AnchorFieldTimeline.Stage stage = stageOf(be.phase());
        AnchorStatus s = be.status();
        Vec3 centre = s.navCentre();
        PortalFluid fluid = s.portalFluid();
        if (stage == AnchorFieldTimeline.Stage.NONE || centre == null) {
            CONTROLLERS.remove(key);
            TELEPORTING.remove(key);
            return;
        }
        // The field object is reused across updates, so per-field state such as idle ticks and
        // stage timing carries over between status syncs.
        AnchorField f = CONTROLLERS.computeIfAbsent(key, k -> new AnchorField());
        // Keep the field's last fluid while the status has no fluid to report.
        f.set(centre, be.radius(), fluid != null ? fluid : f.fluid, be.rpm(), stage, be.progress());
        // TELEPORTING keeps the field in its sealed stage, so this check sees the teleport phase.
        boolean teleporting = be.phase() == AnchorControllerBlockEntity.Phase.TELEPORTING;
        if (teleporting && !TELEPORTING.getOrDefault(key, false))
            f.teleported();
        // The previous state is stored on every call so that the next call can spot the rising
        // edge.
        TELEPORTING.put(key, teleporting);
    }

    /**
     * Feed a field snapshot received from the server. An unknown stage removes the field;
     * the fluid index wraps around the known fluids.
     */
    public static void fromRemote(AnchorFieldPayload pkt) {
        RemoteKey key = new RemoteKey(pkt.move(), pkt.destination());
        // Wire stage codes: 1 sealed, 2 collapsing, 3 popping; 0 and any unknown code remove the
        // field. Warm-up is never received from the server.
        AnchorFieldTimeline.Stage stage = switch (pkt.stage()) {
            case 1 -> AnchorFieldTimeline.Stage.SEALED;
            case 2 -> AnchorFieldTimeline.Stage.COLLAPSING;
            case 3 -> AnchorFieldTimeline.Stage.POPPING;
            default -> AnchorFieldTimeline.Stage.NONE;
        };
        if (stage == AnchorFieldTimeline.Stage.NONE) {
            REMOTE.remove(key);
            return;
        }
        PortalFluid[] fluids = PortalFluid.values();
        // floorMod keeps the index in range for negative or too-large values; with five fluids,
        // for example, 7 picks index 2 and -1 picks index 4.
        PortalFluid fluid = fluids[Math.floorMod(pkt.fluid(), fluids.length)];
        AnchorField f = REMOTE.computeIfAbsent(key, k -> new AnchorField());
        // Snapshots carry no rpm or progress, so a fixed 64 rpm and full progress are used.
        f.set(pkt.centre(), pkt.radius(), fluid, 64.0, stage, 1.0);
        // This is called after set so the server's elapsed stage time overrides whatever set did
        // to the stage clock.
        f.adoptStageTicks(pkt.stageTicks());
    }

    /**
     * Start a local-only preview of the field's timeline in the current level: warm-up,
     * sealed, then collapse (source side) or pop (destination side).
     */
    public static void startPreview(Vec3 centre, double radius, PortalFluid fluid, boolean destination, double rpm) {
        // The preview is tied to the level that is current now; onClientTick ends it once the
        // client's level changes.
        preview = new Preview(centre, radius, fluid, destination, rpm, Minecraft.getInstance().level);
    }

    /**
     * Cancel the running preview. Returns whether one was actually playing, so the caller can
     * report "nothing to stop".
     */
    public static boolean stopPreview() {
        boolean was = preview != null;
        preview = null;
        return was;
    }

    /** One playing preview of the field's timeline, driven by a local tick counter. */
    private static final class Preview {
        /**
         * Times are in seconds of preview time. Warm-up runs 0 to 12 s and sealed runs 12 to 14 s.
         * The teleport fires at 13 s. After that comes a collapse of 1.1 s (ending at 15.1 s) or a
         * pop of 4.5 s (ending at 18.5 s).
         */
        static final double SEALED_AT = 12.0;
        static final double TELEPORT_AT = 13.0;
        static final double END_HOLD = 14.0;
        final AnchorField field = new AnchorField();
        final Vec3 centre;
        final double radius;
        final double rpm;
        final PortalFluid fluid;
        final boolean destination;
        final Level level;
        int ticks;
        boolean teleported;

        Preview(Vec3 centre, double radius, PortalFluid fluid, boolean destination, double rpm, Level level) {
            this.centre = centre;
            this.radius = radius;
            this.fluid = fluid;
            this.destination = destination;
            this.rpm = rpm;
            this.level = level;
        }

        /** Advance the scripted timeline one tick, feed it to the field and step it. Returns {@code false} once it is finished. */
        boolean tick() {
            // The counter advances before the stage is chosen, so the first tick samples t = 0.
            // Each tick adds 0.05 s.
            double t = ticks++ / 20.0;
            AnchorFieldTimeline.Stage stage;
            // Progress climbs 0 to 1 across the warm-up and stays at 1 from then on; for example,
            // t = 6 gives 0.5.
            double progress = Math.min(1.0, t / SEALED_AT);
            if (t < SEALED_AT) {
                stage = AnchorFieldTimeline.Stage.WARMUP;
            } else if (t < END_HOLD) {
                stage = AnchorFieldTimeline.Stage.SEALED;
            } else if (!destination && t < END_HOLD + AnchorFxMath.COLLAPSE_SECONDS) {
                stage = AnchorFieldTimeline.Stage.COLLAPSING;
            } else if (destination && t < END_HOLD + AnchorFxMath.POP_SECONDS) {
                stage = AnchorFieldTimeline.Stage.POPPING;
            } else {
                return false;
            }
            field.set(centre, radius, fluid, rpm, stage, progress);
            if (t >= TELEPORT_AT && !teleported) {
                teleported = true;
                field.teleported(); // fire the teleport once, on its rising edge
            }
            field.tick(level);
            return true;
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world wipes every field, so nothing leaks into the next level.
        if (mc.level == null) {
            clear();
            return;
        }
        // While paused, fields neither age nor expire; idle counts resume when the game unpauses.
        if (mc.isPaused())
            return;
        // A controller field that has not been fed for longer than the timeout is dropped.
        var cit = CONTROLLERS.entrySet().iterator();
        while (cit.hasNext()) {
            var entry = cit.next();
            AnchorField fd = entry.getValue();
            // The idle counter only grows in AnchorField.tick and is reset by feeding the field; a
            // value above the timeout means no controller has updated it for over 40 ticks.
            if (fd.idleTicks > TIMEOUT_TICKS) {
                cit.remove();
                // TELEPORTING is kept in step with CONTROLLERS so that a returning controller
                // starts with a fresh edge state.
                TELEPORTING.remove(entry.getKey());
                continue;
            }
            fd.tick(mc.level);
        }
        Iterator<AnchorField> remote = REMOTE.values().iterator();
        // A remote field is only renewed by server snapshots, so one that stops receiving them
        // expires on its own.
        while (remote.hasNext()) {
            AnchorField fd = remote.next();
            if (fd.idleTicks > TIMEOUT_TICKS) {
                remote.remove();
                continue;
            }
            fd.tick(mc.level);
        }
        // The preview ends when the level changes or its timeline finishes. The level check runs
        // first, so a stale preview is never ticked against a different level.
        if (preview != null && (preview.level != mc.level || !preview.tick()))
            preview = null;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        // Once per frame, after translucent blocks.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)
            return;
        // Returning early skips buffer setup on frames when there is nothing to draw.
        if (!ClientConfigs.get(ClientConfigs.ANCHOR_FX) || (CONTROLLERS.isEmpty() && REMOTE.isEmpty() && preview == null))
            return;
        Minecraft mc = Minecraft.getInstance();
        Camera camera = e.getCamera();
        PoseStack pose = e.getPoseStack();
        float partialTick = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        for (AnchorField field : CONTROLLERS.values())
            draw(field, camera, pose, buffers, partialTick);
        for (AnchorField field : REMOTE.values())
            draw(field, camera, pose, buffers, partialTick);
        if (preview != null)
            draw(preview.field, camera, pose, buffers, partialTick);

        // Flush everything the fields drew this frame.
        buffers.endBatch();
    }

    /** Skip fields whose centre is farther from the camera than {@link #RANGE} plus their radius. */
    private static void draw(AnchorField field, Camera camera, PoseStack pose, MultiBufferSource buffers, float partialTick) {
        // The range grows with the field's radius, so a large field is still drawn when the camera
        // is near its edge but far from its centre. Comparing squared distances avoids a square
        // root.
        double range = RANGE + field.radius;
        if (field.centre.distanceToSqr(camera.getPosition()) > range * range)
            return;
        RENDERER.render(field, camera, pose, buffers, partialTick);
    }

    // --- immersion: the field's strength around the camera, turned into camera motion and fog tint ---

    private static double insideStrength(Vec3 camera, float partialTick) {
        // Strongest of all fields, each scaled by its own rpm factor.
        double best = 0.0;
        for (AnchorField field : CONTROLLERS.values())
            best = Math.max(best, field.insideAt(camera, partialTick) * AnchorFxMath.rpmFactor(field.rpm) / 2.0);
        for (AnchorField field : REMOTE.values())
            best = Math.max(best, field.insideAt(camera, partialTick) * AnchorFxMath.rpmFactor(field.rpm) / 2.0);
        if (preview != null)
            best = Math.max(best, preview.field.insideAt(camera, partialTick) * AnchorFxMath.rpmFactor(preview.field.rpm) / 2.0);
        return best;
    }

    /** Reused every frame to avoid allocating. */
    private static final double[] SHAKE = new double[3];

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        double shake = ClientConfigs.get(ClientConfigs.ANCHOR_SHAKE);
        // The field check is done before the strength calculation, so no field loop runs when
        // nothing is live.
        if (shake <= 0.0 || !ClientConfigs.get(ClientConfigs.ANCHOR_FX) || (CONTROLLERS.isEmpty() && REMOTE.isEmpty() && preview == null))
            return;
        float partialTick = (float) event.getPartialTick();
        double strength = insideStrength(event.getCamera().getPosition(), partialTick);
        if (strength <= 0.0)
            return;
        Minecraft mc = Minecraft.getInstance();
        // Shake time comes from game time plus the partial tick, in seconds, so the motion stays
        // smooth between ticks.
        double t = mc.level == null ? 0.0 : (mc.level.getGameTime() + partialTick) / 20.0;
        AnchorFxMath.shake(t, strength * shake, SHAKE);
        event.setYaw(event.getYaw() + (float) SHAKE[0]);
        event.setPitch(event.getPitch() + (float) SHAKE[1]);
        event.setRoll(event.getRoll() + (float) SHAKE[2]);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (!ClientConfigs.get(ClientConfigs.ANCHOR_TINT) || !ClientConfigs.get(ClientConfigs.ANCHOR_FX) || (CONTROLLERS.isEmpty() && REMOTE.isEmpty() && preview == null))
            return;
        // The strongest field around the camera alone tints the fog.
        Vec3 camera = event.getCamera().getPosition();
        float partialTick = (float) event.getPartialTick();
        // Best stays null when no field reaches the camera, because a strength of zero never beats
        // the starting value.
        AnchorField best = null;
        double bestInside = 0.0;
        for (AnchorField field : allFields()) {
            double inside = field.insideAt(camera, partialTick);
            if (inside > bestInside) {
                bestInside = inside;
                best = field;
            }
        }
        if (best == null)
            return;
        // Blend the fog toward the fluid's colour, by up to 18% when fully inside.
        int rgb = best.fluid.color();
        // This is a linear blend; for example, with bestInside 0.5, 9% of each channel comes from
        // the fluid colour and 91% keeps the original fog.
        float amount = (float) (0.18 * bestInside);
        event.setRed(event.getRed() * (1f - amount) + ((rgb >> 16) & 0xFF) / 255f * amount);
        event.setGreen(event.getGreen() * (1f - amount) + ((rgb >> 8) & 0xFF) / 255f * amount);
        event.setBlue(event.getBlue() * (1f - amount) + (rgb & 0xFF) / 255f * amount);
    }

    /** Every live field, built fresh on each call. */
    private static List<AnchorField> allFields() {
        List<AnchorField> all = new ArrayList<>(CONTROLLERS.values());
        all.addAll(REMOTE.values());
        if (preview != null)
            all.add(preview.field);
        return all;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private static void clear() {
        // TELEPORTING is cleared together with CONTROLLERS so that no rising-edge state outlives
        // its field.
        CONTROLLERS.clear();
        TELEPORTING.clear();
        REMOTE.clear();
        preview = null;
    }
}
