// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** Placement settings; templates are placed as they are (no rotation, mirror or processors). */
public class StructurePlaceSettings {}
