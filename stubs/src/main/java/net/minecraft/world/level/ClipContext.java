// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) { return block.get(state, level, pos, collisionContext); }
    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) { return fluid.canPick(state) ? state.getShape(level, pos) : Shapes.empty(); }

    public interface ShapeGetter { VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context); }

    public enum Block implements ShapeGetter {
        COLLIDER((s, l, p, c) -> s.getCollisionShape(l, p, c)),
        OUTLINE((s, l, p, c) -> s.getShape(l, p, c)),
        VISUAL((s, l, p, c) -> s.getVisualShape(l, p, c)),
        /**
         * This stub uses the collision shape; in the game this entry gives a full block for states
         * in the fall-damage-resetting block tag and an empty shape for all others.
         */
        FALLDAMAGE_RESETTING((s, l, p, c) -> s.getCollisionShape(l, p, c));

        private final ShapeGetter shapeGetter;
        Block(ShapeGetter shapeGetter) { this.shapeGetter = shapeGetter; }
        @Override public VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return shapeGetter.get(state, level, pos, context); }
    }

    public enum Fluid {
        NONE(s -> false), SOURCE_ONLY(FluidState::isSource), ANY(s -> !s.isEmpty()), WATER(s -> s.is(FluidTags.WATER));

        private final Predicate<FluidState> canPick;
        Fluid(Predicate<FluidState> canPick) { this.canPick = canPick; }
        public boolean canPick(FluidState state) { return canPick.test(state); }
    }
}
