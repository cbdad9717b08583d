// Stand-in for Flywheel 1.0: only what this mod calls; not the real code.
package dev.engine_room.flywheel.api.visual;

import net.minecraft.world.level.block.entity.BlockEntity;

/** The instanced drawing of one block entity: inert here. */
public interface BlockEntityVisual<T extends BlockEntity> {
    default void update(float partialTick) {}
    default void delete() {}
}
