// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    /** Emits every quad of the model into the consumer, tinted and lit alike. */
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model,
                            float r, float g, float b, int light, int overlay) {
        RandomSource random = RandomSource.create(42L);
        // The game tints only quads that have a tint index.
        for (Direction d : Direction.values())
            for (BakedQuad q : model.getQuads(state, d, random)) consumer.putBulkData(pose, q, r, g, b, 1.0F, light, overlay);
        for (BakedQuad q : model.getQuads(state, null, random)) consumer.putBulkData(pose, q, r, g, b, 1.0F, light, overlay);
    }
}
