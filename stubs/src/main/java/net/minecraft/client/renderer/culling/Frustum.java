// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

/** No culling here: everything is visible. */
public class Frustum {
    public Frustum(Matrix4f frustum, Matrix4f projection) {}
    public boolean isVisible(AABB box) { return true; }
}
