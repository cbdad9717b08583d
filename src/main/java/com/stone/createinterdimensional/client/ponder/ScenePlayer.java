package com.stone.createinterdimensional.client.ponder;

import com.google.gson.JsonObject;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.gate.GateSlice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Plays a {@link SceneFile} as a Ponder storyboard: sets up the base plate and
 * camera, then runs each step through {@link StepType}.
 */
public final class ScenePlayer {

    /** Named element handles, so later steps can act on what an earlier one showed. */
    public record Ctx(CreateSceneBuilder scene,
                      SceneBuildingUtil util,
                      Map<String, ElementLink<EntityElement>> entities) {}

    private ScenePlayer() {}

    public static void play(SceneBuilder builder, SceneBuildingUtil util, SceneFile file) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title(file.id, file.title);
        scene.configureBasePlate(file.plateX, file.plateZ, file.plateSize);
        // Defaults are skipped, so a scene that leaves these fields out makes no calls for them.
        if (file.scale != 1f) scene.scaleSceneView(file.scale);
        if (file.yOffset != 0f) scene.setSceneOffsetY(file.yOffset);
        scene.showBasePlate();
        // The camera turns after the base plate is shown.
        if (file.angle != 0f) scene.rotateCameraY(file.angle);
        // Gives the base plate 5 ticks before the first step.
        scene.idle(5);

        // A fresh map on every play, so names from an earlier playback never carry over.
        Ctx ctx = new Ctx(scene, util, new HashMap<>());

        for (JsonObject step : file.steps) {
            try {
                StepType.of(step).play(ctx, step);
            } catch (RuntimeException e) {
                // One bad step should cost you that step, not the whole scene.
                CreateInterdimensional.LOGGER.warn("Ponder scene {}: bad step {}",
                        file.id, step, e);
            }
        }

        // Reached even when steps failed, so the scene can always finish.
        scene.markAsFinished();
    }

    // ---- Shared helpers -----------------------------------------------------

    static void showSphere(CreateSceneBuilder scene, Vec3 c, double r, int duration) {
        // 32 segments per circle, so each line spans 11.25 degrees.
        int segments = 32;
        // Three great circles, so it reads as a sphere from every angle.
        for (int ring = 0; ring < 3; ring++) {
            for (int i = 0; i < segments; i++) {
                double a0 = 2 * Math.PI * i / segments;
                double a1 = 2 * Math.PI * (i + 1) / segments;
                scene.overlay().showLine(PonderPalette.BLUE,
                        point(c, r, ring, a0), point(c, r, ring, a1), duration);
            }
        }
    }

    private static Vec3 point(Vec3 c, double r, int ring, double a) {
        double x = Math.cos(a) * r;
        double y = Math.sin(a) * r;
        // Ring 0 lies flat in XZ, ring 1 stands in XY and ring 2 in YZ.
        return switch (ring) {
            case 0 -> c.add(x, 0, y);
            case 1 -> c.add(x, y, 0);
            default -> c.add(0, x, y);
        };
    }

    /**
     * Destroys {@code layer} over the rectangle from {@code from} to {@code to},
     * sweeping a growing circle around {@code center} out to {@code radius}
     * (the gate's ring radius if {@code radius} is not positive).
     */
    static void slice(Ctx c, Vec3 center, int layer, double radius, BlockPos from, BlockPos to) {
        double max = radius > 0 ? radius : GatePortalEntity.ringRadius();
        List<BlockPos> cut = new ArrayList<>();
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
            for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                cut.add(new BlockPos(x, layer, z));
            }
        }

        // Cut from the centre outward, one step per tick, following GateSlice's radius curve.
        final int steps = 24;
        // Below zero, so the first ring holds the block at the centre.
        double done = -1;
        for (int i = 1; i <= steps; i++) {
            double reach = GateSlice.radius(i / (double) steps, max);
            for (BlockPos p : cut) {
                double dx = p.getX() + 0.5 - center.x;
                double dz = p.getZ() + 0.5 - center.z;
                double d = Math.sqrt(dx * dx + dz * dz);
                // The ring between the previous reach and the new one is destroyed, so each block
                // is cut at most once. This holds only if GateSlice.radius grows with its first
                // argument.
                if (d > done && d <= reach) c.scene().world().destroyBlock(p);
            }
            done = reach;
            c.scene().idle(1);
        }
    }
}
