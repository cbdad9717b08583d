package com.stone.createinterdimensional.content.portal;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.config.ModConfigs;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

/**
 * Logging of the portal life cycle to trace when a portal closes.
 *
 * <p>Switched by the {@code PORTAL_DEBUG_CLOSE} config value. Every line is prefixed with
 * {@code portalClose} so the whole trace can be found in the log.
 */
public final class PortalDebug {

        private PortalDebug() {}

        public static boolean on() {
                // Read on each call, so toggling the config takes effect without a restart.
                return ModConfigs.get(ModConfigs.PORTAL_DEBUG_CLOSE);
        }

        /** Logs an event with the portal's side, id, position, chunk state and age. */
        public static void log(PortalEntity portal, String what) {
                if (!on()) return;
                BlockPos pos = portal.blockPosition();
                // Records whether the chunk was loaded, to tell unloads apart from real closes.
                boolean loaded = portal.level().isLoaded(pos);
                CreateInterdimensional.LOGGER.info(
                                "[portalClose {} #{} {}] {} (at {} {} {} in {}, chunk {}, age {}/{}, tickCount {})",
                                portal.level().isClientSide ? "client" : "server", portal.getId(), portal.endName(), what,
                                pos.getX(), pos.getY(), pos.getZ(), portal.level().dimension().location(),
                                loaded ? "loaded" : "NOT loaded", portal.ageTicks(), portal.getLifetime(),
                                portal.tickCount);
        }

        /** Logs a free-form server-side message. */
        public static void log(String what, Object... args) {
                // Labelled "server" regardless of the calling side; args fill the {} placeholders.
                if (on()) CreateInterdimensional.LOGGER.info("[portalClose server] " + what, args);
        }

        /** The entity's removal reason, or "none". */
        static String describe(Entity e) {
                // Reads the reason twice; it is null while the entity is still present.
                return e.getRemovalReason() == null ? "none" : e.getRemovalReason().name();
        }
}
