// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.advancements;

/** An advancement criterion: here, the trigger's condition as given. */
public record Criterion<T>(T triggerInstance) {}
