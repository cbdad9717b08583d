// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /**
     * Only closes; Minecraft uploads and draws.
     */
    public static void drawWithShader(MeshData mesh) { mesh.close(); }
}
