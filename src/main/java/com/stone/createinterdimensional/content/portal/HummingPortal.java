package com.stone.createinterdimensional.content.portal;

import com.stone.createinterdimensional.content.PortalFluid;

import net.minecraft.world.phys.Vec3;

/**
 * A portal that plays a humming sound around its centre.
 */
public interface HummingPortal {

    boolean isRemoved();

    Vec3 center();

    PortalFluid getFluid();

    /** Volume factor of the hum for the given partial tick. */
    float getFade(float partialTick);

    /** Pitch of the hum; 1 by default. */
    default float getPitch(float partialTick) {
        return 1.0f;
    }
}
