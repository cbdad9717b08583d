// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.item;

/** The blank map; the stand-in draws no maps, so using it keeps the plain item behaviour. */
public class EmptyMapItem extends Item {
    public EmptyMapItem(Properties properties) { super(properties); }
}
