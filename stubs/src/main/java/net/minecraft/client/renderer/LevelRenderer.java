// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

/** No light engine and no transparency chain here: every place is fully lit, and the extra targets are absent. */
public class LevelRenderer {
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) { return LightTexture.FULL_BRIGHT; }

    @Nullable public RenderTarget getTranslucentTarget() { return null; }
    @Nullable public RenderTarget getItemEntityTarget() { return null; }
    @Nullable public RenderTarget getParticlesTarget() { return null; }
    @Nullable public RenderTarget getWeatherTarget() { return null; }
    @Nullable public RenderTarget getCloudsTarget() { return null; }
}
