/*
 * Client-side entry points for the anchor blocks: opening the anchor screen, handing controller
 * state to the client field, and emitting goop particles from a charged tank group. The leak path
 * keeps a fractional particle count in the tank's clientLeakCarry across ticks. It spawns one
 * particle per whole unit at a random block inside the group's width × height × width volume, and
 * places each particle on a random horizontal face of that block.
 */
package com.stone.createinterdimensional.client.anchor;

import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity;
import com.stone.createinterdimensional.content.anchor.AnchorStructure;
import com.stone.createinterdimensional.content.anchor.AnchorTankBlockEntity;
import com.stone.createinterdimensional.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Client-only hooks for the anchor blocks.
 */
public final class AnchorClientHooks {

    /** Goop particles emitted per unit of leak rate. */
    private static final float PARTICLES_PER_MB = 0.05f;
    /** Hard cap on the per-tick emission rate. */
    private static final float MAX_PER_TICK = 6f;

    private AnchorClientHooks() {
    }

    public static void openScreen(BlockPos pos) {
        Minecraft.getInstance().setScreen(new AnchorScreen(pos));
    }

    /** Feeds the controller's state into the client-side field. */
    public static void controllerTick(AnchorControllerBlockEntity be) {
        AnchorFieldClient.fromController(be);
    }

    /** Goop leaking through the walls of a charged tank. */
    public static void tankLeakTick(AnchorTankBlockEntity group) {
        Level level = group.getLevel();
        PortalFluid fluid = AnchorStructure.fluidOf(group.groupTank().getFluid());
        // Without a level or a recognised portal fluid nothing is added to the carry, so such a
        // tank emits nothing.
        if (level == null || fluid == null)
            return;
        // The per-tick rate is leakRate × 0.05 / 20 plus a 0.05 floor, capped at 6; a leak rate of
        // 400 gives 1.05, about one particle a tick, while a rate of zero still gives one every 20
        // ticks.
        group.clientLeakCarry += Math.min(MAX_PER_TICK, group.leakRate() * PARTICLES_PER_MB / 20f + 0.05f);
        RandomSource random = level.random;
        int width = group.width();
        int height = group.groupHeight();
        while (group.clientLeakCarry >= 1f) {
            group.clientLeakCarry -= 1f;
            BlockPos pos = group.getBlockPos()
                .offset(random.nextInt(width), random.nextInt(height), random.nextInt(width));
            spawn(level, fluid, pos, random);
        }
    }

    private static void spawn(Level level, PortalFluid fluid, BlockPos pos, RandomSource random) {
        // Data values 0 to 3 map to the four horizontal directions.
        Direction side = Direction.from2DDataValue(random.nextInt(4));
        double x = pos.getX() + 0.5 + side.getStepX() * 0.52
            + (side.getStepX() == 0 ? random.nextDouble() * 0.7 - 0.35 : 0);
        double z = pos.getZ() + 0.5 + side.getStepZ() * 0.52
            + (side.getStepZ() == 0 ? random.nextDouble() * 0.7 - 0.35 : 0);
        double y = pos.getY() + 0.15 + random.nextDouble() * 0.5;
        // Creeping sideways with a slight upward drift.
        double out = 0.02 + random.nextDouble() * 0.03;
        level.addParticle(ModParticles.goop(fluid), x, y, z,
            side.getStepX() * out, 0.02, side.getStepZ() * out);
    }
}
