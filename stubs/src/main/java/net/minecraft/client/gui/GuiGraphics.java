// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Draws nothing; keeps its pose stack and answers the GUI size. Each text and fill asked for is
 *  kept in {@link #texts} and {@link #fills}, so a test can read what a screen shows. */
public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}
    public record Fill(int x0, int y0, int x1, int y1, int color) {}
    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    /**
     * Unlike Minecraft, which fills the rectangle on screen, this stub draws nothing and only
     * records the coordinates and colour as given in fills.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) { fills.add(new Fill(x0, y0, x1, y1, color)); }

    /**
     * Minecraft renders the text, with a drop shadow in this overload; this stub only records it
     * in texts and returns x plus the stub Font's width.
     */
    public int drawString(Font font, String text, int x, int y, int color) { texts.add(new Text(text, x, y, color)); return x + font.width(text); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, Font.plain(text), x, y, color); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }

    /**
     * Unlike Minecraft, no textured quad is drawn; only the shader texture is set, and nothing is
     * recorded.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) { RenderSystem.setShaderTexture(0, texture); }

    /**
     * Empty, unlike Minecraft, which draws the item.
     */
    public void renderItem(ItemStack stack, int x, int y) {}
    /**
     * Empty, unlike Minecraft, which draws the tooltip lines.
     */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {}
}
