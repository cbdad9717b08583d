/*
 * Draws the coupler gun's animated claw over the base model: two mirrored jaws with needles, two
 * counter-rotating coils and, when a fluid is loaded, a wobbling fluid ball with a stream, chunks
 * and sparks. The four part models are registered through register during model loading, shots are
 * reported through fired, and draw is called each frame with the game time in ticks; clear drops
 * all per-shooter state. For each frame, draw updates the holder's Track, asks pose for the
 * animation state, advances the coil angle from that state's speed, and then draws coils, jaws and
 * fluid effects. The random effects use Random seeded from time windows and the holder id, so a
 * given moment always redraws the same way.
 */
package com.stone.createinterdimensional.client.gun;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.PortalFluid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

/**
 * The coupler's claw assembly, drawn over the base gun model: two pivoting jaws with needles,
 * a pair of counter-rotating coils on the shaft, and the fluid held between the jaws.
 *
 * <p>The motion is driven by the time elapsed since the holder last fired and since the holder
 * started holding the gun, tracked per shooter id on the client.
 */
public final class CouplerClaw {

    /**
     * Common prefix that part() joins with each part suffix, giving model paths such as
     * item/gun/claw/portal_gun_crossbow_coupler_arm.
     */
    private static final String GUN = "portal_gun_crossbow_coupler";

    /**
     * The same four suffixes that are passed to part() for ARM, TIP, COIL_1 and COIL_2 below.
     */
    public static final String[] PART_NAMES = {"arm", "tip", "coil_1", "coil_2"};

    /**
     * Builds a standalone model location in the mod namespace, so the part loads as its own model
     * rather than through an item or a block state; register hands each of these to the model
     * event.
     */
    private static ModelResourceLocation part(final String name) {
        return ModelResourceLocation.standalone(
                CreateInterdimensional.asResource("item/gun/claw/" + GUN + "_" + name));
    }

    /**
     * Built once at class load; register and draw use these same instances.
     */
    private static final ModelResourceLocation ARM = part("arm");
    private static final ModelResourceLocation TIP = part("tip");
    private static final ModelResourceLocation COIL_1 = part("coil_1");
    private static final ModelResourceLocation COIL_2 = part("coil_2");

    /**
     * These positions are in model pixels: draw and finger scale the pose by 0.0625 (1/16) before
     * using them, so 16 units make one block unit.
     */
    private static final float MID_Y = 6.6f;         // vertical centre of the held fluid
    private static final float Z = 8.0f;             // centre of the model's 0-16 z band
    /**
     * x of the jaw hinge; needlePoint adds the rotated tip and arm offsets to it, and finger's
     * first translate (1.0625 blocks = 17 pixels) places the drawn hinge at the same x.
     */
    private static final float HINGE_X = 17.0f;
    private static final float HINGE_DY = 1.15f;     // hinge height above MID_Y
    /**
     * angles() adds the opening to this, so an opening of 0 gives the arm -14 degrees and an
     * opening of 14 makes it level.
     */
    private static final float CLOSED = -14.0f;      // arm angle with the jaws shut
    private static final float ARM_L = 2.9f;         // arm length, hinge to tip pivot
    /**
     * Besides being the charged opening, this is the opening at which angles() finishes curling
     * the tip.
     */
    private static final float OPEN_READY = 62.0f;   // jaws wide open, the ready-to-shoot hold
    /**
     * angles() reaches this tip angle at OPEN_READY: -CLOSED + (CURL + CLOSED) = 14 - 62 = -48.
     */
    private static final float CURL = -48.0f;        // tip angle at full opening
    private static final float TIP_L = 3.0f;
    /**
     * Added to the upper needle point's x in draw to place the ball centre just past the needles.
     */
    private static final float BALL_FWD = 0.7f;      // fluid ball centre past the needle point
    private static final float TI   = -0.3617f;
    /**
     * Distance from the needle base to its point, along NEEDLE_DEG; needlePoint and finger's
     * glowing tip both use it.
     */
    private static final float NEEDLE_L = 0.9f;
    private static final float NEEDLE_T = 0.26f;
    private static final float NB_X  = 3.65f;        // needle base, forward
    private static final float NB_Y  = 0.2583f;      // needle base, up
    /**
     * A negative angle, so each needle tilts down towards the shaft about its base; the drawn
     * needle, its glowing tip and needlePoint all rotate by this same value.
     */
    private static final float NEEDLE_DEG = (float) -Math.toDegrees(Math.asin(0.544444464165488));
    private static final float OPEN_IDLE = 34.0f;    // idle jaw opening
    /**
     * Speeds are per second while now counts ticks, so draw divides by 20: 40 deg/s turns the coil
     * 2 degrees per tick.
     */
    private static final float COIL_IDLE = 40.0f;    // coil speed in deg/s while idle
    private static final float COIL_FAST = 330.0f;   // coil speed in deg/s while charging
    private static final float RING_X0 = 13.0f;
    private static final float RING_X1 = 15.6f;
    /**
     * pose interpolates the opening from OPEN_READY to 0 across these ticks: 1.5 ticks after
     * firing the jaws are at 31 degrees.
     */
    private static final float SNAP = 3.0f;          // ticks for the jaws to snap shut after firing
    /**
     * Also the time constant for the coil's spin-up while charging and its spin-down after the
     * charge completes.
     */
    private static final float RECOVER  = 14.0f;     // ticks for the jaws to reopen afterwards

    /**
     * Per-shooter timing, all in game ticks. lastSeen and fired start at negative infinity, so the
     * first draw counts as a fresh hold, and pose skips both firing branches (sinceFire is
     * infinite) until fired() is called.
     */
    private static final class Track {
        /**
         * Reset by draw whenever the holder has gone more than 3 ticks without being drawn;
         * charging is measured from this or from the end of post-fire recovery, whichever is
         * later.
         */
        float holdStart;
        float lastSeen = Float.NEGATIVE_INFINITY;
        float fired = Float.NEGATIVE_INFINITY;
        /**
         * Accumulated coil angle in degrees, kept in [0, 360); coilTime is the tick at which it
         * was last advanced.
         */
        float coil;
        float coilTime;
    }

    /** Per-shooter timing, keyed by entity id. */
    private static final Map<Integer, Track> TRACKS = new HashMap<>();

    /**
     * Only static members; no instances.
     */
    private CouplerClaw() {}

    /**
     * Adds each of the four part model locations to the additional-model event so that the models
     * drawn later are loaded.
     */
    public static void register(final ModelEvent.RegisterAdditional event) {
        for (final ModelResourceLocation m : new ModelResourceLocation[]{ARM, TIP, COIL_1, COIL_2}) {
            event.register(m);
        }
    }

    /**
     * Stores the current game time as the shooter's last shot, creating its Track if needed; with
     * no level loaded it stores 0. pose then replays snap, recovery and a new charge counted from
     * this time.
     */
    public static void fired(final int shooterId) {
        final Minecraft mc = Minecraft.getInstance();
        final float now = mc.level == null ? 0f : mc.level.getGameTime();
        TRACKS.computeIfAbsent(shooterId, k -> new Track()).fired = now;
    }

    /**
     * After this, the next draw for any holder starts a fresh hold with a fresh coil angle.
     */
    public static void clear() {
        TRACKS.clear();
    }

    /**
     * open is degrees added to CLOSED; r is the ball size in pixels; level drives the jaw glow;
     * stream is the stream thickness; chunks and sparks are per-roll probabilities; agitate drives
     * boil and bubbles; coilSparks is the coil spark chance; coilSpeed is in deg/s.
     */
    private record Pose(float open, float r, float level, float stream, float chunks,
                        float agitate, float sparks, float coilSparks, float coilSpeed) {}

    /**
     * Clamped smoothstep: 0 below 0, 1 above 1, and 3t^2 - 2t^3 between, flat at both ends.
     * ease(0.25) = 0.0625 * 2.5 = 0.15625 and ease(0.5) = 0.5.
     */
    private static float ease(final float x) {
        final float t = Mth.clamp(x, 0.0f, 1.0f);
        return t * t * (3f - 2f * t);
    }

    /** A short damped jaw twitch, in degrees of extra opening. */
    private static float twitch(final float now) {
        // One seeded twitch per 80-tick window, starting within its first 50 ticks and lasting 10.
        final int k = Mth.floor(now / 80f);
        // The seed depends only on the window index k, so every frame inside one 80-tick window
        // picks the same start: window 2 starts at 160 plus a fixed value below 50.
        final float start = k * 80 + new Random(k * 7919L + 13).nextInt(50);
        final float d = now - start;
        // Inside the 10-tick twitch, one sine period damped by exp(-d/6): at d = 2.5 the sine is
        // 1, giving 7 * 0.659 ≈ 4.6 degrees of extra opening; the second half briefly dips below
        // the base opening.
        return d >= 0f && d < 10f
                ? (float) (7 * Math.sin(d / 10f * 2 * Math.PI) * Math.exp(-d / 6f))
                : 0f;
    }

    /**
     * The claw pose for one frame. {@code track} is null when there is no holder, which gets
     * the idle pose.
     */
    private static Pose pose(final boolean vial, @Nullable final Track track, final float now) {
        // No fluid gives an all-zero pose: jaws at CLOSED, no ball or sparks, and coil speed 0, so
        // a held coil keeps its current angle.
        if (!vial) {
            return new Pose(0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        // The pose used when nobody holds the gun: idle opening plus the twitch, faint glow,
        // occasional coil sparks and the slow coil speed.
        final Pose idle = new Pose(OPEN_IDLE + twitch(now), 0, 0.35f, 0, 0, 0, 0, 0.15f, COIL_IDLE);
        if (track == null) {
            return idle;
        }
        // Infinite when the shooter has never fired, which skips both firing branches below.
        final float sinceFire = now - track.fired;
        if (sinceFire < SNAP) {
            // Just fired: the jaws snap shut from wide open.
            return new Pose(Mth.lerp(sinceFire / SNAP, OPEN_READY, 0f),
                    0, 1.0f, 0, 0, 0, 0, 0.15f, COIL_IDLE);
        }
        // Recovery starts from 0 and ends exactly at OPEN_IDLE because the lift, 4 sin(pi x), is 0
        // at both ends; halfway (x = 0.5) the opening is 17 + 4 = 21 degrees. The charge branch
        // then also starts at OPEN_IDLE, so there is no jump.
        if (sinceFire < SNAP + RECOVER) {
            // Reopening to the idle grip, with a slight overshoot on the way.
            final float x = ease((sinceFire - SNAP) / RECOVER);
            final float lift = 4.0f * Mth.sin(x * Mth.PI);
            return new Pose(Mth.lerp(x, 0, OPEN_IDLE) + lift, 0, 0.35f, 0, 0, 0, 0, 0.15f, COIL_IDLE);
        }
        // Configured seconds converted to ticks at 20 ticks per second: 2 seconds gives 40 ticks.
        final float chargeTicks = (float) ((double) ClientConfigs.get(ClientConfigs.COUPLER_CHARGE_SECONDS) * 20.0);
        // Charging starts once the gun is held and the post-fire recovery is over.
        final float engaged = track.holdStart;
        final float safe = track.fired + SNAP + RECOVER;
        // A hold that begins during recovery starts charging only when recovery ends, and a fresh
        // hold long after a shot starts at holdStart. Both times are at or before now here, so c
        // is never negative.
        final float start = Math.max(engaged, safe);
        // Math.max(1f, ...) keeps a zero or negative configured time from dividing by zero; with
        // 40 charge ticks, 10 ticks in gives c = 0.25.
        final float c = (now - start) / Math.max(1f, chargeTicks);
        if (c < 1f) {
            // Charging: the jaws open, the fluid ball grows and the coil winds up.
            final float x = ease(c);
            // The coil spins up over RECOVER ticks whatever the charge length: 7 ticks in,
            // ease(0.5) = 0.5 gives 185 deg/s.
            final float coil = COIL_IDLE + (COIL_FAST - COIL_IDLE) * ease((now - start) / RECOVER);
            // At c = 0.25, x = ease(0.25) = 0.156, so the opening is 34 + 28 * 0.156 ≈ 38.4 and r
            // ≈ 0.51. Chunks stay certain until x = 0.85 and then fall linearly to 0, while sparks
            // rise from 0.25 to 0.85.
            return new Pose(Mth.lerp(x, OPEN_IDLE, OPEN_READY),
                    Mth.lerp(x, 0.3f, 1.65f), Mth.lerp(x, 0.35f, 1f),
                    0.16f * (1f - ease((x - 0.8f) / 0.2f)),     // stream tightens as the ball fills
                    x < 0.85f ? 1f : Math.max(0f, 1f - (x - 0.85f) / 0.15f),
                    1f - 0.5f * x, 0.25f + 0.6f * x, 0.5f, coil);
        }
        // Charged: the jaws sway slightly and the coil slows back down.
        final float t = now / 20f;
        // Ticks since the charge completed; the coil eases from COIL_FAST back to COIL_IDLE over
        // RECOVER ticks, while the opening and ball size sway with sin(9t), a period of about 0.7
        // seconds.
        final float ready = now - start - chargeTicks;
        return new Pose(OPEN_READY + 1.5f * Mth.sin(t * 9f), 1.65f + 0.06f * Mth.sin(t * 9f),
                1f, 0, 0, 0.15f, 1f, 0.3f,
                COIL_FAST + (COIL_IDLE - COIL_FAST) * ease(ready / RECOVER));
    }

    /**
     * Draws one frame at game time now, in ticks. Every pushPose here is matched by a popPose
     * before returning, including on the early return without fluid.
     */
    public static void draw(final PoseStack pose, final MultiBufferSource buffers, @Nullable final Player holder,
                            @Nullable final PortalFluid fluid, final float now, final int light, final int overlay) {
        final boolean vial = fluid != null;
        Track track = null;
        if (holder != null) {
            // The first draw for a holder creates its Track, whose negative-infinity lastSeen
            // forces the fresh-hold reset just below.
            track = TRACKS.computeIfAbsent(holder.getId(), k -> new Track());
            // Not drawn for a while: treat this as a fresh hold.
            if (now - track.lastSeen > 3f) {
                track.holdStart = now;
                track.coilTime = now;
            }
            track.lastSeen = now;
        }
        final Pose p = pose(vial, track, now);
        final float coil;
        if (track != null) {
            // dt is clamped to [0, 5] ticks, so a stall or time running backwards cannot jump the
            // coil; at 330 deg/s a 1-tick dt advances it 16.5 degrees.
            final float dt = Mth.clamp(now - track.coilTime, 0f, 5f);
            // coilSpeed and dt are never negative here, so the modulo keeps the angle in [0, 360).
            track.coil = (track.coil + p.coilSpeed() * dt / 20f) % 360f;
            track.coilTime = now;
            coil = track.coil;
        } else {
            // Without a holder the angle comes straight from the time (2 degrees per tick);
            // without fluid the coils rest at 0.
            coil = vial ? now * COIL_IDLE / 20f % 360f : 0f;
        }
        for (int i = 0; i < 2; i++) {
            pose.pushPose();
            // Coil 1 turns by +coil and coil 2 by -coil about the same point, (0.4125, 0.5) in
            // blocks = (6.6, 8) pixels, which is the shaft line at MID_Y and Z.
            pose.rotateAround(Axis.XP.rotationDegrees(i == 0 ? coil : -coil), 0f, 0.4125f, 0.5f);
            PartDrawer.model(pose, buffers, PartDrawer.SOLID, i == 0 ? COIL_1 : COIL_2, 1f, light, overlay);
            pose.popPose();
        }
        final int rgb = rgb(fluid);
        // The parts texture is looked up in the block atlas; tileBox, white, arc and ringArc all
        // sample it.
        final TextureAtlasSprite parts = atlas(CreateInterdimensional.asResource("item/portal_gun_parts"));
        // sign 1 draws the upper jaw and -1 the mirrored lower one; without fluid the level is 0,
        // so both strips use the unlit colour.
        for (final int sign : new int[]{1, -1}) {
            finger(pose, buffers, parts, p.open(), sign, vial ? p.level() : 0f, rgb, light, overlay);
        }
        if (!vial) {
            return;
        }
        pose.pushPose();
        // From here on, coordinates are in model pixels, so the ball, stream and sparks use the
        // constants directly.
        pose.scale(0.0625f, 0.0625f, 0.0625f);
        final float t = now / 20f;
        // The ball's x follows the upper needle point as the jaws move; its y stays at MID_Y
        // because the jaws are mirrored about it.
        final float bx = needlePoint(p.open(), 1)[0] + BALL_FWD;
        // Makes spark patterns differ between holders; guns with no holder all share seed 0.
        final int seed = holder == null ? 0 : holder.getId();
        // The idle pose has r = 0, so an unheld gun shows no ball, stream or needle sparks.
        if (p.r() > 0.05f) {
            // goop's fixed seed 7 keeps the blob layout the same from frame to frame, while spin
            // (50 degrees per second) turns the pile.
            goop(pose, buffers, fluid, rgb, bx, MID_Y, Z, p.r(), t, 7, t * 50f, p.agitate(), overlay);
            if (p.stream() > 0f) {
                // The stream runs from x = 17.05 to 0.7r short of the ball centre, and its square
                // cross-section of side p.stream is centred on the shaft line.
                fluidBox(pose, buffers, fluid, 17.05f, MID_Y - p.stream() / 2f, Z - p.stream() / 2f,
                        bx - p.r() * 0.7f, MID_Y + p.stream() / 2f, Z + p.stream() / 2f, 255, 1f, overlay);
            }
            if (p.chunks() > 0f) {
                // Chunks travel from x = 17.3 to 0.45r short of the ball centre.
                chunks(pose, buffers, fluid, 17.3f, bx - p.r() * 0.45f, t, p.chunks(), overlay);
            }
            // Sparks from each needle point to the ball, re-rolled three times per tick.
            final int flicker = (int) (now * 3f);
            for (final int sign : new int[]{1, -1}) {
                // Each needle independently shows a spark with probability p.sparks, using its own
                // seed so the two needles' sparks differ.
                if (new Random(flicker * 7L + sign + seed).nextFloat() < p.sparks()) {
                    final float[] tp = needlePoint(p.open(), sign);
                    // The target x is jittered within ±0.4r of the ball centre, and its y sits
                    // 0.55r towards that needle's side.
                    final float tx = bx + (new Random(flicker * 3L + sign + seed).nextFloat() * 0.8f - 0.4f) * p.r();
                    arc(pose, buffers, parts, tp[0], tp[1], tx, MID_Y + sign * p.r() * 0.55f, lighter(rgb, 0.45f),
                            lighter(rgb, 0.25f), flicker * 13L + sign * 101L + seed, overlay);
                }
            }
        }
        // Sparks on the coils, re-rolled every two ticks.
        final int flick = Mth.floor(now / 2f);
        // One roll every two ticks decides both coil arcs: with coilSparks 0.5 at least one arc
        // shows half the time, and both show 0.5 * 0.25 = 12.5% of the time.
        final Random roll = new Random(flick * 31L + 9L + seed * 17L);
        if (roll.nextFloat() < p.coilSparks()) {
            ringArc(pose, buffers, parts, rgb, flick * 101L + 3L + seed, coil, overlay);
            if (roll.nextFloat() < p.coilSparks() * 0.5f) {
                ringArc(pose, buffers, parts, rgb, flick * 211L + 7L + seed, coil, overlay);
            }
        }
        // Matches the pushPose before the pixel scale.
        pose.popPose();
    }

    /** Arm and tip angles, in degrees, for a jaw opening. */
    private static float[] angles(final float open) {
        // Negative openings are clamped to 0. Because (CURL + CLOSED) / OPEN_READY is -1, the tip
        // angle is 14 - min(open, 62): an opening of 34 gives an arm at 20 and a tip at -20.
        final float o = Math.max(0f, open);
        return new float[]{CLOSED + o, -CLOSED + (CURL + CLOSED) * Math.min(1f, o / OPEN_READY)};
    }

    /** The needle point of one jaw in model pixels: {x, y}. */
    private static float[] needlePoint(final float open, final int sign) {
        final float[] ak = angles(open);
        final double r = Math.toRadians(NEEDLE_DEG);
        // The needle point in the tip's own frame: its base plus NEEDLE_L along NEEDLE_DEG.
        final double lx = NB_X + NEEDLE_L * Math.cos(r);
        final double ly = NB_Y + NEEDLE_L * Math.sin(r);
        final double k = Math.toRadians(ak[1]);
        final double a = Math.toRadians(ak[0]);
        // rotate by the tip angle about its pivot, then by the arm angle about the hinge
        double kx = lx * Math.cos(k) - (ly - 0.9) * Math.sin(k);
        // The tip pivots about y = 0.9, matching the 0.05625-block (0.9-pixel) pivot used in
        // finger.
        final double ky = lx * Math.sin(k) + (ly - 0.9) * Math.cos(k) + 0.9;
        // Moves the point out by the arm length, the same 0.18125 blocks (2.9 pixels) that finger
        // translates.
        kx += ARM_L;
        final double wx = kx * Math.cos(a) - ky * Math.sin(a);
        final double wy = kx * Math.sin(a) + ky * Math.cos(a);
        // The hinge sits at HINGE_X and MID_Y + HINGE_DY = 7.75, which is finger's 0.484375
        // blocks; sign reflects the point about MID_Y, the same mirror finger applies to the lower
        // jaw.
        return new float[]{(float) (HINGE_X + wx), (float) (MID_Y + sign * (HINGE_DY + wy))};
    }

    /**
     * Draws one jaw: the arm and tip models, then the needle, its glowing tip and the arm strip.
     * The transforms must match needlePoint, or the sparks and the ball will leave the needles.
     */
    private static void finger(final PoseStack pose, final MultiBufferSource buffers,
                               final TextureAtlasSprite parts, final float open, final int sign,
                               final float level, final int rgb, final int light, final int overlay) {
        final float[] ak = angles(open);
        pose.pushPose();
        if (sign < 0) {
            // lower jaw: mirror the upper one about the shaft axis
            pose.translate(0f, 0.825f, 0f);
            // 0.825 blocks is 13.2 pixels, twice MID_Y, so the translate plus the flip maps y to
            // 13.2 - y, a mirror about the shaft line.
            pose.scale(1f, -1f, 1f);
        }
        pose.translate(1.0625f, 0.484375f, 0f);
        pose.mulPose(Axis.ZP.rotationDegrees(ak[0]));
        PartDrawer.model(pose, buffers, PartDrawer.SOLID, ARM, 1f, light, overlay);
        // The tip model hangs off the arm's end and rotates about its own pivot, 0.9 pixels up.
        pose.translate(0.18125f, 0f, 0f);
        pose.rotateAround(Axis.ZP.rotationDegrees(ak[1]), 0f, 0.05625f, 0f);
        PartDrawer.model(pose, buffers, PartDrawer.SOLID, TIP, 1f, light, overlay);
        pose.scale(0.0625f, 0.0625f, 0.0625f);
        pose.pushPose();
        // The needle box spans NB_X to NB_X + NEEDLE_L (3.65 to 4.55) and is 0.26 thick around
        // NB_Y and Z; it is turned about its base, and colour -1 (every bit set, opaque white)
        // draws tile 3 as textured.
        pose.rotateAround(Axis.ZP.rotationDegrees(NEEDLE_DEG), NB_X, NB_Y, Z);
        tileBox(pose, buffers, parts, 3, NB_X, 0.12830001f, 7.87f, 4.55f, 0.3883f, 8.13f, -1, light, overlay);
        pose.popPose();
        // The needle tip and the arm strip glow with the fluid colour while filled.
        final boolean lit = level > 0f;
        // Brightness ranges from 0.25 to 1 with the level: the idle 0.35 gives 0.5125 of the fluid
        // colour.
        final float k = 0.25f + 0.75f * level;
        final int color = lit ? scale(rgb, k) : -12828602;
        // When lit, the glowing boxes use a fixed light value in place of the world light passed
        // in.
        final int glowLight = lit ? 15728880 : light;
        final double nr = Math.toRadians(NEEDLE_DEG);
        // The glowing tip box starts 0.25 before the computed needle point and is 0.3 long, turned
        // by the needle angle about its own start.
        final float px = (float) (NB_X + NEEDLE_L * Math.cos(nr)) - 0.25f;
        final float py = (float) (NB_Y + NEEDLE_L * Math.sin(nr));
        pose.pushPose();
        pose.rotateAround(Axis.ZP.rotationDegrees(NEEDLE_DEG), px, py, Z);
        white(pose, buffers, parts, px, py - 0.16f, 7.84f, px + 0.3f, py + 0.16f, 8.16f, color, glowLight, overlay);
        pose.popPose();
        // A strip along the arm at fixed pixel coordinates, using the same colour and light as the
        // needle tip.
        white(pose, buffers, parts, 0.5f, -0.3917f, 7.7f, 2.8f, -0.3417f, 8.3f, color, glowLight, overlay);
        pose.popPose();
    }

    /**
     * Each call takes one nextDouble, so the order of calls fixes every value drawn from a seeded
     * Random.
     */
    private static float u(final Random r, final double lo, final double hi) {
        return (float) (lo + (hi - lo) * r.nextDouble());
    }

    /**
     * The fluid ball between the jaws: a core box surrounded by tilted, wobbling blobs, a
     * dripping strand, bubbles while agitated, and two highlights.
     */
    private static void goop(final PoseStack pose, final MultiBufferSource buffers,
                             final PortalFluid fluid, final int rgb, final float cx,
                             final float cy, final float cz, final float r, final float t,
                             final int seed, final float spin, final float agitate,
                             final int overlay) {
        // Every value below, including the drip phase, comes from this one seeded stream, so
        // adding or removing a u call moves every value drawn after it.
        final Random rnd = new Random(seed);
        final float hw = r * 0.5f;
        // The core's half width is 0.5r, and it reaches 0.08r further down than up: with r = 1.65,
        // y runs from cy - 0.957 to cy + 0.743.
        fluidBox(pose, buffers, fluid, cx - hw, cy - hw - 0.08f * r, cz - hw, cx + hw, cy + hw * 0.9f, cz + hw,
                255, 1.0f, overlay);
        int solidIdx = 0;
        // Fifteen blobs: the first twelve are opaque and the last three are translucent (alpha
        // 77).
        for (int i = 0; i < 15; i++) {
            double az = u(rnd, 0, Math.PI * 2);
            final double el = u(rnd, -1.1, 1.0);
            final double ph = u(rnd, 0, Math.PI * 2);
            final float sp = u(rnd, 2.5, 5.0);
            // How far the blob sits off-centre breathes with the boil; spin carries the pile around.
            final float stretch = 0.20f + 0.22f * agitate;
            // The distance from the centre is r * (0.6 ± stretch), jittered by 0.85 to 1.2; at
            // full agitation the stretch is 0.42, so blobs swing between about 0.18r and 1.02r.
            final float rad = (float) (r * (0.60 + stretch * Math.sin(
                    t * sp * (1f + agitate) + ph)) * u(rnd, 0.85, 1.2));
            // Adding the spin to every azimuth turns the whole pile about the vertical axis.
            az += Math.toRadians(spin);
            final float qx = (float) (Math.cos(az) * Math.cos(el) * rad);
            final float qy = (float) (Math.sin(el) * rad - 0.06 * r);
            final float qz = (float) (Math.sin(az) * Math.cos(el) * rad);
            // Blob half-size is 0.22r to 0.46r, pulsing by 12%, with each axis scaled separately.
            final float bulk = (float) (r * u(rnd, 0.22, 0.46)
                    * (1.0 + 0.12 * Math.sin(t * sp * 1.3 + ph)));
            final float sx = bulk * u(rnd, 0.80, 1.35);
            final float sy = bulk * u(rnd, 0.70, 1.10);
            final float sz = bulk * u(rnd, 0.80, 1.30);
            final int axis = i % 3;
            final float ang = (float) (u(rnd, -45, 45) + 10 * Math.sin(t * sp * 0.7 + ph)
                    + (axis == 1 ? spin * 0.5 : 0.0));
            final float x = cx + qx;
            final float y = cy + qy;
            final float z = cz + qz;
            pose.pushPose();
            pose.rotateAround((axis == 0 ? Axis.XP : axis == 1 ? Axis.YP : Axis.ZP).rotationDegrees(ang), x, y, z);
            if (i < 12) {
                // Solid blobs 1, 5 and 9 are darkened to 0.72.
                final float shade = solidIdx % 4 == 1 ? 0.72f : 1.0f;
                final int alpha = 255;
                fluidBox(pose, buffers, fluid, x - sx, y - sy, z - sz, x + sx, y + sy, z + sz, alpha, shade, overlay);
                // Among the twelve solid blobs, indices 3 and 8 get a 2% larger shell at alpha 64
                // and shade 1.6; fluidBox caps each channel at 255.
                if (solidIdx % 5 == 3) {
                    // faint brighter shell
                    fluidBox(pose, buffers, fluid, x - sx * 1.02f, y - sy * 1.02f, z - sz * 1.02f,
                            x + sx * 1.02f, y + sy * 1.02f, z + sz * 1.02f, 64, 1.6f, overlay);
                }
                solidIdx++;
            } else {
                fluidBox(pose, buffers, fluid, x - sx, y - sy, z - sz, x + sx, y + sy, z + sz, 77, 1.0f, overlay);
            }
            pose.popPose();
        }
        // Three large translucent boxes of half-size about 0.66r, each tilted about a different
        // axis, soften the pile's outline.
        for (int i = 0; i < 3; i++) {
            final double az = u(rnd, 0, Math.PI * 2);
            final float f = (float) (r * (0.66 + 0.06 * Math.sin(t * 3f + i)));
            final float qx = (float) (cx + Math.cos(az) * r * 0.15);
            final float qy = cy - 0.1f * r;
            final float qz = (float) (cz + Math.sin(az) * r * 0.15);
            pose.pushPose();
            pose.rotateAround((i == 0 ? Axis.XP : i == 1 ? Axis.YP : Axis.ZP).rotationDegrees(u(rnd, -25, 25)),
                    qx, qy, qz);
            fluidBox(pose, buffers, fluid, qx - f, qy - f * 0.85f, qz - f * 0.90f,
                    qx + f, qy + f * 0.80f, qz + f * 0.90f, 77, 1.0f, overlay);
            pose.popPose();
        }
        // A drip: a strand stretches down from the ball, and its head falls away late in the cycle.
        final float cyc = (float) ((t * 0.55 + rnd.nextDouble()) % 1.0);
        // As the phase runs from 0 to 1, the neck grows from 0.15r to 0.6r while the strand thins
        // to 0.55 of its width.
        final float neck = r * (0.15f + 0.45f * cyc);
        final float strand = r * 0.13f * (1f - 0.45f * cyc);
        final float strandX = cx + r * 0.18f;
        final float top = cy - r * 0.68f;
        fluidBox(pose, buffers, fluid, strandX - strand, top - neck, cz - strand,
                strandX + strand, top, cz + strand, 255, 1.0f, overlay);
        final float dg = r * 0.15f;
        float headY = top - neck - dg * 0.90f;
        // After phase 0.75 the head drops away: at phase 1 it hangs an extra 2.5r lower, and then
        // the cycle restarts.
        if (cyc > 0.75f) {
            headY -= (cyc - 0.75f) * 10f * r;
        }
        fluidBox(pose, buffers, fluid, strandX - dg, headY - dg, cz - dg,
                strandX + dg, headY + dg, cz + dg, 255, 1.0f, overlay);
        final TextureAtlasSprite parts = atlas(CreateInterdimensional.asResource("item/portal_gun_parts"));
        // Only the charging pose has agitate above 0, so bubbles appear only while charging.
        if (agitate > 0f) {
            // Bubbles that rise out of the ball and burst into a few glowing specks.
            for (int k = 0; k < 5; k++) {
                final double in = t * 1.4 + k / 5.0;
                final int lap = (int) Math.floor(in);
                final float ph = (float) (in - lap);
                // Each bubble is reseeded for each lap, so each rise takes a new direction.
                final Random br = new Random(seed * 1000L + k * 37L + lap);
                final double az = u(br, 0, Math.PI * 2) + Math.toRadians(spin);
                final double el = u(br, 0.15, 1.2);
                // The bubble moves out from 0.45r to 0.9r from the centre as its phase runs from 0
                // to 1.
                final float d = r * (0.45f + 0.45f * ph);
                final float x = (float) (cx + Math.cos(az) * Math.cos(el) * d);
                final float y = (float) (cy + Math.sin(el) * d);
                final float z = (float) (cz + Math.sin(az) * Math.cos(el) * d);
                // For the first 80% of its phase the bubble is a growing bright box; for the last
                // 20% it becomes three specks 2.1 radians apart that rise and fall along q*0.35r -
                // q^2*0.3r.
                if (ph < 0.8f) {
                    final float bs = r * (0.08f + 0.20f * ph / 0.8f) * (0.6f + 0.4f * agitate);
                    fluidBox(pose, buffers, fluid, x - bs, y - bs, z - bs, x + bs, y + bs, z + bs,
                            255, 1.35f, overlay);
                } else {
                    final float q = (ph - 0.8f) / 0.2f;
                    for (int j = 0; j < 3; j++) {
                        final double a2 = az + j * 2.1;
                        final float px = (float) (x + Math.cos(a2) * q * r * 0.5);
                        final float py = y + q * r * 0.35f - q * q * r * 0.3f;
                        final float pz = (float) (z + Math.sin(a2) * q * r * 0.5);
                        final float ss = r * 0.06f * (1f - q * 0.5f);
                        white(pose, buffers, parts, px - ss, py - ss, pz - ss, px + ss, py + ss, pz + ss,
                                lighter(rgb, 0.35f), 15728880, overlay);
                    }
                }
            }
        }
        // Highlights on the upper side of the ball.
        final float[][] hl = {{-0.25f, 0.45f, 0.55f, 0.13f}, {0.10f, 0.55f, 0.45f, 0.08f}};
        // Two fixed highlight boxes, offset and sized in fractions of r, drawn in the fluid colour
        // lightened 70%.
        for (final float[] h : hl) {
            final float x = cx + h[0] * r, y = cy + h[1] * r, z = cz + h[2] * r;
            final float s = h[3] * r;
            white(pose, buffers, parts, x - s, y - s, z - s, x + s, y + s, z + s,
                    lighter(rgb, 0.70f), 15728880, overlay);
        }
    }

    /** Fluid chunks travelling along the stream from {@code x0} to {@code x1}. */
    private static void chunks(final PoseStack pose, final MultiBufferSource buffers, final PortalFluid fluid,
                               final float x0, final float x1, final float t, final float rate,
                               final int overlay) {
        // Four chunks staggered by a quarter cycle, at 1.5 cycles per second; the seed uses only
        // the chunk index and cycle, so whether a chunk shows is decided once per cycle.
        final int n = 4;
        for (int k = 0; k < n; k++) {
            final double in = t * 1.5 + (double) k / n;
            final int cyc = (int) Math.floor(in);
            final float ph = (float) (in - cyc);
            final Random cr = new Random(k * 53L + cyc * 7L);
            // With rate 1 every chunk shows, and with rate 0 only a roll of exactly 0 would pass.
            if (cr.nextFloat() <= rate) {
                final float x = x0 + (x1 - x0) * ph;
                final float y = (float) (MID_Y + 0.25 * Math.sin(ph * 6f + k)) + u(cr, -0.2, 0.2);
                final float z = Z + u(cr, -0.3, 0.3);
                // A chunk grows in over the first sixth of its trip and shrinks by up to 65% near
                // the ball (the 1 - 0.65ph^3 factor).
                final float s = u(cr, 0.22, 0.4) * (1f - 0.65f * ph * ph * ph) * (0.5f + 0.5f * Math.min(1f, ph * 6f));
                pose.pushPose();
                // A sawtooth tilt from -45 to 45 degrees, sweeping 240 degrees per second.
                final float swirl = (t * 240 + k * 70) % 90 - 45;
                pose.rotateAround((k % 3 == 0 ? Axis.XP : k % 3 == 1 ? Axis.YP : Axis.ZP).rotationDegrees(swirl),
                        x, y, z);
                fluidBox(pose, buffers, fluid, x - s * 1.2f, y - s, z - s, x + s * 1.2f, y + s, z + s,
                        255, 1.0f, overlay);
                pose.popPose();
            }
        }
    }

    /** A jagged spark from one point to another, with a few loose specks around it. */
    private static void arc(final PoseStack pose, final MultiBufferSource buffers,
                            final TextureAtlasSprite parts, final float x0, final float y0,
                            final float x1, final float y1, final int core, final int specks,
                            final long seed, final int overlay) {
        // Seeded per spark, so the same seed gives the same jagged path.
        final Random rnd = new Random(seed);
        final float len = Mth.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
        // Points closer than 0.1 pixel draw nothing; this also keeps the division by len below
        // away from zero.
        if (len < 0.1f) {
            return;
        }
        final float nx = -(y1 - y0) / len, ny = (x1 - x0) / len; // unit perpendicular
        final float thick = 0.1f;
        final int segs = 4;
        final float[][] moved = new float[segs + 1][];
        // Four segments: the start sits on Z, the three inner points are pushed up to 0.45
        // sideways and 0.5 in z, and the end only half as far in z.
        moved[0] = new float[]{x0, y0, Z};
        for (int i = 1; i < segs; i++) {
            final float f = (float) i / segs;
            final float wob = u(rnd, -0.45, 0.45);
            moved[i] = new float[]{x0 + (x1 - x0) * f + nx * wob, y0 + (y1 - y0) * f + ny * wob,
                    Z + u(rnd, -0.5, 0.5)};
        }
        moved[segs] = new float[]{x1, y1, Z + u(rnd, -0.5, 0.5) * 0.5f};
        for (int i = 0; i < segs; i++) {
            final float[] a = moved[i], b = moved[i + 1];
            final float l = Mth.sqrt((b[0] - a[0]) * (b[0] - a[0]) + (b[1] - a[1]) * (b[1] - a[1]));
            pose.pushPose();
            // Each segment is a 0.1-thick box laid along +x from a for its length, then turned
            // about a to point at b.
            pose.rotateAround(Axis.ZP.rotationDegrees(
                    (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]))), a[0], a[1], a[2]);
            white(pose, buffers, parts, a[0], a[1] - thick / 2, a[2] - thick / 2,
                    a[0] + l + thick / 2, a[1] + thick / 2, a[2] + thick / 2, core, 15728880, overlay);
            pose.popPose();
        }
        // Three specks scattered within 0.9 pixel of the straight line, between 10% and 95% along
        // it.
        for (int i = 0; i < 3; i++) {
            final float f = u(rnd, 0.10, 0.95);
            final float px = x0 + (x1 - x0) * f + nx * u(rnd, -0.9, 0.9);
            final float py = y0 + (y1 - y0) * f + ny * u(rnd, -0.9, 0.9);
            final float pz = Z + u(rnd, -0.9, 0.9);
            final float s = u(rnd, 0.06, 0.12);
            white(pose, buffers, parts, px - s, py - s, pz - s, px + s, py + s, pz + s,
                    specks, 15728880, overlay);
        }
    }

    /** A spark on the spinning coils, following their rotation. */
    private static void ringArc(final PoseStack pose, final MultiBufferSource buffers,
                                final TextureAtlasSprite parts, final int rgb, final long seed,
                                final float coilAngle, final int overlay) {
        final Random rnd = new Random(seed);
        // A random start angle plus the coil angle, so the spark turns with the coils between
        // rerolls.
        final double th0 = u(rnd, 0, Math.PI * 2) + Math.toRadians(coilAngle);
        final List<float[]> pts = new ArrayList<>();
        // 60% of arcs wrap around the coil; the rest run along the shaft.
        if (rnd.nextFloat() < 0.6f) {
            // Around the coil: a wandering arc along part of its circumference.
            final float span = u(rnd, 1.0, 2.0) * (rnd.nextBoolean() ? 1 : -1);
            for (int i = 0; i <= 7; i++) {
                final float f = i / 7f;
                // x wanders between 13.3 and about 15.3, the arc spans 1 to 2 radians either way,
                // and the radius stays around 1.75.
                final float settle = (float) (13.3f + 2.0000005f * (0.5 + 0.5 * Math.sin(f * 3f + rnd.nextDouble())));
                pts.add(at(settle + u(rnd, -0.2, 0.2), th0 + span * f, 1.75f + u(rnd, -0.12, 0.25)));
            }
        } else {
            // Along the shaft: a short bowed arc lengthwise.
            for (int i = 0; i <= 5; i++) {
                final float f = i / 5f;
                // x runs from 13.9 to 14.7 while the radius bows from 1.55 up to 2.1 at the
                // middle.
                pts.add(at(13.9f + 0.8f * f, th0 + u(rnd, -0.25, 0.25),
                        (float) (1.55 + 0.55 * Math.sin(f * Math.PI)) + u(rnd, -0.1, 0.1)));
            }
        }
        final int core = lighter(rgb, 0.38f);
        final float s = 0.09f;
        for (int i = 0; i + 1 < pts.size(); i++) {
            final float[] a = pts.get(i), b = pts.get(i + 1);
            final float d = Mth.sqrt((b[0] - a[0]) * (b[0] - a[0]) + (b[1] - a[1]) * (b[1] - a[1])
                    + (b[2] - a[2]) * (b[2] - a[2]));
            // Each segment is filled with small cubes spaced about 0.1 pixel apart, at least one:
            // a 0.35-pixel segment gets 3.
            final int n = Math.max(1, (int) (d / 0.10f));
            for (int j = 0; j < n; j++) {
                final float f = (float) j / n;
                final float x = a[0] + (b[0] - a[0]) * f, y = a[1] + (b[1] - a[1]) * f;
                final float z = a[2] + (b[2] - a[2]) * f;
                white(pose, buffers, parts, x - s, y - s, z - s, x + s, y + s, z + s, core, 15728880, overlay);
            }
        }
        for (int i = 0; i < 3; i++) {
            // Three specks near randomly chosen arc points, in a paler colour than the core.
            final float[] p = pts.get(rnd.nextInt(pts.size()));
            final float x = p[0] + u(rnd, -0.3, 0.3);
            final float y = p[1] + u(rnd, -0.4, 0.4);
            final float z = p[2] + u(rnd, -0.4, 0.4);
            final float ss = u(rnd, 0.05, 0.09);
            white(pose, buffers, parts, x - ss, y - ss, z - ss, x + ss, y + ss, z + ss,
                    lighter(rgb, 0.25f), 15728880, overlay);
        }
    }

    /** A point around the shaft axis: {@code x} along it, angle {@code th}, distance {@code rd}. */
    private static float[] at(final float x, final double th, final float rd) {
        // An angle of 0 points straight up from the shaft line, and depth is scaled by 0.9, so the
        // circle is slightly flattened in z.
        return new float[]{x, (float) (MID_Y + Math.cos(th) * rd), (float) (Z + Math.sin(th) * rd * 0.9)};
    }

    /**
     * Looks the sprite up in the block atlas, so the parts texture and the fluid's still texture
     * must both be stitched there.
     */
    private static TextureAtlasSprite atlas(final ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(id);
    }

    /**
     * Draws a box textured with the fluid's still texture, tinted by its tint colour times shade
     * and given the alpha passed in; the tint's own alpha is dropped.
     */
    private static void fluidBox(final PoseStack pose, final MultiBufferSource buffers,
                                 final PortalFluid fluid, final float x0, final float y0,
                                 final float z0, final float x1, final float y1, final float z1,
                                 final int alpha, final float shade, final int overlay) {
        final IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid.fluid());
        final TextureAtlasSprite sprite = atlas(ext.getStillTexture());
        final int tint = ext.getTintColor();
        final int r = Math.min(255, (int) ((tint >> 16 & 0xff) * shade));
        final int g = Math.min(255, (int) ((tint >> 8 & 0xff) * shade));
        final int b = Math.min(255, (int) ((tint & 0xff) * shade));
        final int color = alpha << 24 | r << 16 | g << 8 | b;
        // Only alpha 255 goes to the solid type; any other alpha uses the translucent type.
        final RenderType type = alpha == 255 ? PartDrawer.SOLID : PartDrawer.TRANSLUCENT;
        // Samples only the central 20% to 80% of the sprite, and always with the same fixed light
        // value.
        cube(pose, buffers.getBuffer(type), x0, y0, z0, x1, y1, z1, sprite, 0.20f, 0.20f, 0.80f, 0.80f, color,
                15728880, overlay);
    }

    /** A box UV-mapped onto one tile of the 4x4 parts texture. */
    private static void tileBox(final PoseStack pose, final MultiBufferSource buffers,
                                final TextureAtlasSprite parts, final int tile, final float x0,
                                final float y0, final float z0, final float x1, final float y1,
                                final float z1, final int color, final int light, final int overlay) {
        // Tile index to UV on the 4x4 grid: tile 3 gives u0 = 0.75 and v0 = 0, and the inset from
        // 0.01 to 0.24 keeps neighbouring tiles from bleeding in.
        final float u0 = tile % 4 / 4f, v0 = tile / 4 / 4f;
        cube(pose, buffers.getBuffer(PartDrawer.SOLID), x0, y0, z0, x1, y1, z1, parts,
                u0 + 0.01f, v0 + 0.01f, u0 + 0.24f, v0 + 0.24f, color, light, overlay);
    }

    /** A box sampling a single white texel of the parts texture, so it takes the vertex colour. */
    private static void white(final PoseStack pose, final MultiBufferSource buffers,
                              final TextureAtlasSprite parts, final float x0, final float y0,
                              final float z0, final float x1, final float y1, final float z1,
                              final int color, final int light, final int overlay) {
        // Both UV corners are the same point, so every face takes one texel.
        final float u = 0.609375f, v = 0.359375f;
        cube(pose, buffers.getBuffer(PartDrawer.SOLID), x0, y0, z0, x1, y1, z1, parts, u, v, u, v, color, light,
                overlay);
    }

    /**
     * Emits six axis-aligned faces, all with the same UV rectangle, colour and light; positions
     * and normals go through the current pose.
     */
    private static void cube(final PoseStack pose, final VertexConsumer vc, final float x0, final float y0,
                             final float z0, final float x1, final float y1, final float z1,
                             final TextureAtlasSprite s, final float u0, final float v0, final float u1,
                             final float v1, final int color, final int light, final int overlay) {
        final PoseStack.Pose p = pose.last();
        final float a = s.getU(u0), b = s.getU(u1);
        final float c = s.getV(v0), d = s.getV(v1);
        // Each face lists its corners so that they pair with the UV corners quad assigns in order.
        quad(vc, p, a, b, c, d, color, light, overlay, 0, 1, 0, x0, y1, z0, x0, y1, z1,
                x1, y1, z1, x1, y1, z0);   // top
        quad(vc, p, a, b, c, d, color, light, overlay, 0, -1, 0, x0, y0, z0, x1, y0, z0,
                x1, y0, z1, x0, y0, z1);   // bottom
        quad(vc, p, a, b, c, d, color, light, overlay, 0, 0, -1, x0, y0, z0, x0, y1, z0,
                x1, y1, z0, x1, y0, z0);
        quad(vc, p, a, b, c, d, color, light, overlay, 0, 0, 1, x1, y0, z1, x1, y1, z1,
                x0, y1, z1, x0, y0, z1);
        quad(vc, p, a, b, c, d, color, light, overlay, -1, 0, 0, x0, y0, z1, x0, y1, z1,
                x0, y1, z0, x0, y0, z0);
        quad(vc, p, a, b, c, d, color, light, overlay, 1, 0, 0, x1, y0, z0, x1, y1, z0,
                x1, y1, z1, x1, y0, z1);
    }

    /**
     * Writes four vertices with UV corners (u0,v1), (u0,v0), (u1,v0), (u1,v1) in that order, all
     * sharing one normal, colour, light and overlay.
     */
    private static void quad(final VertexConsumer vc, final PoseStack.Pose p,
                             final float u0, final float u1, final float v0, final float v1,
                             final int color, final int light, final int overlay, final float nx,
                             final float ny, final float nz, final float ax, final float ay,
                             final float az, final float bx, final float by, final float bz,
                             final float cx, final float cy, final float cz, final float dx,
                             final float dy, final float dz) {
        vc.addVertex(p, ax, ay, az).setColor(color).setUv(u0, v1)
                .setOverlay(overlay).setLight(light).setNormal(p, nx, ny, nz);
        vc.addVertex(p, bx, by, bz).setColor(color).setUv(u0, v0)
                .setOverlay(overlay).setLight(light).setNormal(p, nx, ny, nz);
        vc.addVertex(p, cx, cy, cz).setColor(color).setUv(u1, v0)
                .setOverlay(overlay).setLight(light).setNormal(p, nx, ny, nz);
        vc.addVertex(p, dx, dy, dz).setColor(color).setUv(u1, v1)
                .setOverlay(overlay).setLight(light).setNormal(p, nx, ny, nz);
    }

    /** The glow colour for a fluid, or a dark grey without one. */
    private static int rgb(@Nullable final PortalFluid fluid) {
        // Without a fluid the colour is a fixed grey, used for the unloaded gun's sparks and
        // highlights.
        if (fluid == null) {
            return 3948614;
        }
        // The switch covers the three fluid constants, one glow colour each.
        return switch (fluid) {
            case INTRADIMENSIONAL -> 3053548;
            case INTERDIMENSIONAL -> 6280218;
            case CREATIVE -> 10837972;
        };
    }

    /**
     * Multiplies each channel by k and forces the alpha to opaque: k = 0.5 halves every channel.
     */
    private static int scale(final int rgb, final float k) {
        final int r = (int) ((rgb >> 16 & 0xff) * k);
        final int g = (int) ((rgb >> 8 & 0xff) * k);
        final int b = (int) ((rgb & 0xff) * k);
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    /** Blends a colour towards white by {@code amount}. */
    private static int lighter(final int rgb, final float amount) {
        int r = rgb >> 16 & 0xff;
        int g = rgb >> 8 & 0xff;
        int b = rgb & 0xff;
        // amount 0 leaves a channel unchanged and 1 makes it 255: a channel of 100 lightened by
        // 0.25 becomes 100 + 155 * 0.25 = 138.
        r = (int) (r + (255 - r) * amount);
        g = (int) (g + (255 - g) * amount);
        b = (int) (b + (255 - b) * amount);
        return 0xff000000 | r << 16 | g << 8 | b;
    }
}
