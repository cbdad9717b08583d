// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import javax.annotation.Nullable;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;
import net.minecraft.world.level.block.entity.BlockEntity;

public class CreateBlockEntityBuilder<T extends BlockEntity, P> extends BlockEntityBuilder<T, P> {
    /** Kept for the client; visuals are inert here. */
    @Nullable public NonNullSupplier<SimpleBlockEntityVisualizer.Factory<T>> visualFactory;
    public boolean renderNormally = true;

    public CreateBlockEntityBuilder(AbstractRegistrate<?> owner, P parent, String name, BlockEntityFactory<T> factory) {
        super(owner, parent, name, factory);
    }

    public CreateBlockEntityBuilder<T, P> visual(NonNullSupplier<SimpleBlockEntityVisualizer.Factory<T>> visualFactory, boolean renderNormally) {
        this.visualFactory = visualFactory;
        this.renderNormally = renderNormally;
        return this;
    }
}
