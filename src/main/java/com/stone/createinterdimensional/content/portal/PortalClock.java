package com.stone.createinterdimensional.content.portal;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The clock a portal's timing is measured by: the game time in a normal level, the entity's own
 * tick count in a Ponder scene.
 */
public final class PortalClock {

    private PortalClock() {}

    /** Whether the level is a client-side level from a Ponder package. */
    public static boolean isPonder(Level level) {
        // Detected by class name, so it depends on the Ponder level classes keeping ".ponder." in
        // their package.
        return level.isClientSide && level.getClass().getName().contains(".ponder.");
    }

    /** The entity's tick count in Ponder, otherwise the level's game time. */
    public static long now(Entity entity) {
        // Ponder scenes may not advance game time, so the entity's own tick count drives timing
        // there.
        return isPonder(entity.level()) ? entity.tickCount : entity.level().getGameTime();
    }
}
