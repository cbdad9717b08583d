// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.block;

/** Sand and gravel (they do not fall here: there is no physics). */
public class FallingBlock extends Block {
    public FallingBlock(Properties properties) { super(properties); }
}
