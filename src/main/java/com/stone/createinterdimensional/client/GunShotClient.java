/*
 * Queues portal-gun shots announced by the server and replays each one as client-side particles
 * from the shooter's muzzle to the hit point. receive turns a payload into a Shot in the static
 * SHOTS list, and tick, called once per client tick from PortalClientEvents, drains that list. On
 * a shot's first tick it throws goop particles; on every tick up to BEAM_TICKS it draws a thinning
 * dust beam, then drops the shot. clear and a missing level both empty the list.
 */
package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.client.gun.CouplerClaw;
import com.stone.createinterdimensional.client.particle.GoopParticle;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.network.GunShotPayload;
import com.stone.createinterdimensional.registry.ModItems;
import com.stone.createinterdimensional.registry.ModParticles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class GunShotClient {
    private static final int BEAM_TICKS = 6;
    private static final List<Shot> SHOTS = new ArrayList<>();

    private GunShotClient() {
    }

    /**
     * Immutable per-shot record; older returns a copy one tick older, so ageing replaces the entry
     * instead of mutating it.
     */
    private record Shot(int shooterId, Vec3 target, PortalFluid fluid, int age) {
        Shot older() {
            return new Shot(shooterId, target, fluid, age + 1);
        }
    }

    public static void receive(GunShotPayload payload) {
        PortalFluid[] fluids = PortalFluid.values();
        // The wire index is clamped into the enum's range: a negative index picks the first fluid,
        // one past the end picks the last.
        PortalFluid fluid = fluids[Math.max(0, Math.min(fluids.length - 1, payload.fluid()))];
        SHOTS.add(new Shot(payload.shooterId(), new Vec3(payload.x(), payload.y(), payload.z()), fluid, 0));
        CouplerClaw.fired(payload.shooterId());
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            SHOTS.clear();
            return;
        }

        // Every shot is removed while iterating and the survivors are re-added after the loop. A
        // shot whose shooter entity is not loaded on this client is dropped with no effect.
        Iterator<Shot> it = SHOTS.iterator();
        List<Shot> keep = new ArrayList<>();
        while (it.hasNext()) {
            Shot shot = it.next();
            it.remove();
            Vec3 start = muzzle(level.getEntity(shot.shooterId()));
            if (start == null) continue;
            if (shot.age() == 0) {
                goop(level, start, shot.target(), shot.fluid());
            }
            beam(level, start, shot.target(), shot.fluid(), shot.age());
            // Ages 0 to 5 each draw one beam. At age 5, 5 + 1 < 6 fails, so the shot is not kept.
            if (shot.age() + 1 < BEAM_TICKS) keep.add(shot.older());
        }
        SHOTS.addAll(keep);
    }

    public static void clear() {
        SHOTS.clear();
    }

    private static final double MUZZLE_FORWARD = 0.55;
    private static final double COUPLER_MUZZLE_FORWARD = 0.76;

    /**
     * Offsets the eye position 0.55 blocks along the look (0.76 when the main hand holds the
     * coupler crossbow), 0.22 to the right and 0.2 down.
     */
    private static Vec3 muzzle(Entity shooter) {
        if (shooter == null) return null;
        Vec3 look = shooter.getLookAngle().normalize();
        Vec3 across = look.cross(new Vec3(0, 1, 0));
        // Looking straight up or down makes the cross product near zero, so a fixed X axis stands
        // in as "right".
        Vec3 right = across.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : across.normalize();
        double forward = shooter instanceof LivingEntity living
            && living.getMainHandItem().getItem() == ModItems.PORTAL_GUN_CROSSBOW_COUPLER.get()
            ? COUPLER_MUZZLE_FORWARD : MUZZLE_FORWARD;
        return shooter.getEyePosition()
            .add(look.scale(forward))
            .add(right.scale(0.22))
            .add(0.0, -0.2, 0.0);
    }

    private static void beam(ClientLevel level, Vec3 start, Vec3 end, PortalFluid fluid, int age) {
        Vec3 axis = end.subtract(start);
        double length = axis.length();
        // A beam under 0.05 blocks is skipped, which also keeps the division by length away from
        // zero.
        if (length < 0.05) return;
        Vec3 dir = axis.scale(1.0 / length);
        Vec3 across = dir.cross(new Vec3(0, 1, 0));
        Vec3 right = across.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : across.normalize();
        Vec3 up = right.cross(dir).normalize();
        int color = fluid.color();
        // Unpacks the fluid's 0xRRGGBB colour into 0..1 channels for the dust.
        Vector3f rgb = new Vector3f(
            ((color >> 16) & 255) / 255.0F,
            ((color >> 8) & 255) / 255.0F,
            (color & 255) / 255.0F
        );
        DustParticleOptions dust = new DustParticleOptions(rgb, 0.75F);
        // Five samples per block, clamped to 16..72. A 10-block beam gives 50 samples, and the
        // inclusive loop spawns 51 particles.
        int samples = Math.max(16, Math.min(72, (int) (length * 5.0)));
        for (int i = 0; i <= samples; i++) {
            double t = i / (double) samples;
            // The radius tapers from 0.158 at the muzzle to 0.018 at the target and shrinks
            // linearly with age. At age 3 it is half size.
            double radius = (0.14 * (1.0 - t) + 0.018) * (1.0 - age / (double) BEAM_TICKS);
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            // The square root spreads points evenly over the disc's area rather than bunching them
            // at its centre.
            double r = radius * Math.sqrt(level.random.nextDouble());
            Vec3 pos = start.add(axis.scale(t))
                .add(right.scale(Math.cos(angle) * r))
                .add(up.scale(Math.sin(angle) * r));
            level.addParticle(dust, pos.x, pos.y, pos.z, 0.0, 0.0, 0.0);
        }
    }

    private static void goop(ClientLevel level, Vec3 start, Vec3 end, PortalFluid fluid) {
        end.subtract(start);
        // Eight goop particles start at the muzzle, each aimed at a point jittered up to 0.15
        // blocks around the target on each axis.
        for (int i = 0; i < 8; i++) {
            Vec3 impact = end.add(
                (level.random.nextDouble() - 0.5) * 0.3,
                (level.random.nextDouble() - 0.5) * 0.3,
                (level.random.nextDouble() - 0.5) * 0.3
            );
            double[] vel = GoopParticle.launchVelocity(
                impact.x - start.x, impact.y - start.y, impact.z - start.z, 8);
            level.addParticle(ModParticles.goop(fluid),
                start.x, start.y, start.z, vel[0], vel[1], vel[2]);
        }
    }
}
