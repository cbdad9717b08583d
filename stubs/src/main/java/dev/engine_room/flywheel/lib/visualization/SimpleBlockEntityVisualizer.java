// Stand-in for Flywheel 1.0: only what this mod calls; not the real code.
package dev.engine_room.flywheel.lib.visualization;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import java.util.function.Predicate;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Makes a block entity's visual with a factory; kept, never run, since nothing is drawn here. */
public class SimpleBlockEntityVisualizer<T extends BlockEntity> {
    public final Factory<T> visualFactory;
    public final Predicate<T> skipVanillaRender;

    public SimpleBlockEntityVisualizer(Factory<T> visualFactory, Predicate<T> skipVanillaRender) {
        this.visualFactory = visualFactory;
        this.skipVanillaRender = skipVanillaRender;
    }

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        BlockEntityVisual<? super T> create(VisualizationContext ctx, T blockEntity, float partialTick);
    }
}
