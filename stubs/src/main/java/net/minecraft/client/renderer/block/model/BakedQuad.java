// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** Four vertices of 8 ints each (x, y, z as float bits, colour, u, v as float bits, light, normal). */
public class BakedQuad {
    protected final int[] vertices;
    protected final Direction direction;
    protected final TextureAtlasSprite sprite;

    /**
     * Unlike the game, tintIndex and shade are dropped.
     */
    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.vertices = vertices; this.direction = direction; this.sprite = sprite;
    }

    public int[] getVertices() { return vertices; }
    public Direction getDirection() { return direction; }
    public TextureAtlasSprite getSprite() { return sprite; }
}
