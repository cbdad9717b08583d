package com.stone.createinterdimensional.mixin;

import com.stone.createinterdimensional.content.portal.PassThrough;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The blocks behind a portal lose their collision for the entities it lets through (see
 * {@link PassThrough}), so a wall, floor or ceiling portal can be walked into.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateCollisionMixin {

    /**
     * Only the overload taking a context is targeted; the one without passes an empty context,
     * which names no entity, so its shape is never cleared.
     */
    @Inject(method = "getCollisionShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;",
            at = @At("HEAD"), cancellable = true)
    private void create_interdimensional$passThroughPortal(BlockGetter level, BlockPos pos, CollisionContext context,
                                                            CallbackInfoReturnable<VoxelShape> cir) {
        // Only an entity's own context is asked about; the area decides by that entity and its
        // side, whatever getter the query came through.
        if (context instanceof EntityCollisionContext entityContext) {
            // An entity context can hold no entity, and in that case the block keeps its normal
            // shape.
            Entity entity = entityContext.getEntity();
            // Returning at HEAD skips the block's own shape, so even a full block stops colliding,
            // but only for this entity. Other entities still collide with it.
            if (entity != null && PassThrough.isPassable(entity, pos))
                cir.setReturnValue(Shapes.empty());
        }
    }
}
