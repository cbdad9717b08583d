// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api;

import net.minecraft.world.level.Level;

/** Makes particles in a scene's level (inert here). */
@FunctionalInterface
public interface ParticleEmitter { void create(Level level, double x, double y, double z); }
