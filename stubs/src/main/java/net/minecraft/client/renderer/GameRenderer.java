// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    public static ShaderInstance getPositionTexColorShader() { return POSITION_TEX_COLOR; }
    public static ShaderInstance getPositionColorShader() { return POSITION_COLOR; }
}
