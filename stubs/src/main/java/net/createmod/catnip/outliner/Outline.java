// Stand-in for Catnip 1.0: only what this mod calls; not the real code.
package net.createmod.catnip.outliner;

import net.minecraft.world.phys.AABB;

/** A box outline the mod asked for (drawing is inert). */
public class Outline {
    public final AABB box;
    public final OutlineParams params = new OutlineParams();

    public Outline(AABB box) { this.box = box; }

    public static class OutlineParams {
        public int color = 0xFFFFFF;
        public float lineWidth = 1 / 32f;

        public OutlineParams colored(int color) { this.color = color; return this; }
        public OutlineParams lineWidth(float width) { this.lineWidth = width; return this; }
    }
}
