// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

/** A bucket of a fluid; the stand-in places no fluids, so only the fluid is kept. */
public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) { super(properties); this.content = content; }
    public Fluid getFluid() { return content; }
}
