// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceLocation;

/** The parts of a dimension type this mod and the stand-ins read (build limits, ceiling, scale). */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural, double coordinateScale,
                            int minY, int height, int logicalHeight, ResourceLocation effectsLocation) {}
