// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A test's view of its structure: positions relative to the structure's origin, assertions, and the
 * callbacks a test server would run. Inert: no test server runs the callbacks here; they are kept.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    public boolean succeeded;
    public final List<Runnable> eachTick = new ArrayList<>();
    public record Delayed(long ticks, Runnable action) {}
    public final List<Delayed> delayed = new ArrayList<>();
    public final List<Runnable> successConditions = new ArrayList<>();
    public final List<GameTestSequence> sequences = new ArrayList<>();

    public GameTestHelper(ServerLevel level, BlockPos origin) { this.level = level; this.origin = origin; }

    public ServerLevel getLevel() { return level; }
    /**
     * Only the origin is added here, while Minecraft also turns the position by the test's
     * rotation around the structure block, so a test with rotationSteps above 0 gets different
     * positions.
     */
    public BlockPos absolutePos(BlockPos relative) { return origin.offset(relative); }
    public BlockPos relativePos(BlockPos absolute) { return absolute.subtract(origin); }
    public Vec3 absoluteVec(Vec3 relative) { return relative.add(origin.getX(), origin.getY(), origin.getZ()); }

    public void setBlock(BlockPos pos, Block block) { setBlock(pos, block.defaultBlockState()); }
    public void setBlock(BlockPos pos, BlockState state) { level.setBlock(absolutePos(pos), state, 3); }
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(absolutePos(pos)); }
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        BlockEntity be = level.getBlockEntity(absolutePos(pos));
        if (be == null) throw new GameTestAssertException("Missing block entity at " + pos);
        return (T) be;
    }

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) { return spawn(type, Vec3.atBottomCenterOf(pos)); }
    /**
     * Minecraft marks a spawned Mob as persistence-required before it moves the mob into place,
     * but this stub only moves and adds the entity.
     */
    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos) {
        E entity = type.create(level);
        if (entity == null) throw new NullPointerException("Failed to create entity " + type);
        Vec3 at = absoluteVec(pos);
        entity.moveTo(at.x, at.y, at.z, entity.getYRot(), entity.getXRot());
        level.addFreshEntity(entity);
        return entity;
    }
    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, BlockPos pos) { return spawnWithNoFreeWill(type, Vec3.atBottomCenterOf(pos)); }
    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, Vec3 pos) {
        E mob = spawn(type, pos);
        mob.setNoAi(true);
        return mob;
    }

    public void assertTrue(boolean condition, String message) { if (!condition) throw new GameTestAssertException(message); }
    public void assertFalse(boolean condition, String message) { if (condition) throw new GameTestAssertException(message); }
    public void fail(String message) { throw new GameTestAssertException(message); }
    public void succeed() { succeeded = true; }
    public void succeedWhen(Runnable condition) { successConditions.add(condition); }
    public void onEachTick(Runnable action) { eachTick.add(action); }
    public void runAfterDelay(long ticks, Runnable action) { delayed.add(new Delayed(ticks, action)); }
    public GameTestSequence startSequence() { GameTestSequence s = new GameTestSequence(); sequences.add(s); return s; }
}
