package com.stone.createinterdimensional.client.pit;

import com.stone.createinterdimensional.content.PortalFluid;

import net.minecraft.world.phys.Vec3;

/** Pose and state of one pit, as the renderer needs it. */
public final class PitView {
    public Vec3 centre = Vec3.ZERO;
    public Vec3 normal = new Vec3(0, 1, 0);
    public Vec3 right = new Vec3(1, 0, 0);
    public Vec3 up = new Vec3(0, 0, -1);
    public PortalFluid fluid = PortalFluid.INTERDIMENSIONAL;
    /** below 0 = nothing rendered. Otherwise the reveal frame; from 48 on the ring loops. */
    public float reveal = -1f;
    /**
     * Shaft parts are skipped at or below 0.003; the ring is still drawn.
     */
    public float shaftAlpha = 1f;
    public double loopTicks, ticks;
    public boolean front = true, back = true;
    /** the face the camera is inside the pit from (1 front, -1 back), 0 when it isn't inside. */
    public int inside;
    public long seed;
}
