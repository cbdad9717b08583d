// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Casts the game's rays from the centre; each ray loses strength through the blocks it passes, and blocks it reaches are destroyed. */
public class Explosion {
    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }

    private final Level level;
    @Nullable private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z;
        this.radius = radius; this.fire = fire; this.blockInteraction = blockInteraction;
    }

    /**
     * Only collects blocks; the game's version also hurts and knocks back entities in range.
     */
    public void explode() {
        Set<BlockPos> set = new LinkedHashSet<>();
        for (int i = 0; i < 16; i++) for (int j = 0; j < 16; j++) for (int k = 0; k < 16; k++) {
            if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
            double dx = i / 15.0 * 2 - 1, dy = j / 15.0 * 2 - 1, dz = k / 15.0 * 2 - 1;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            dx /= len; dy /= len; dz /= len;
            float strength = radius * (0.7f + level.random.nextFloat() * 0.6f);
            double px = x, py = y, pz = z;
            for (; strength > 0; strength -= 0.22500001f) {
                BlockPos pos = BlockPos.containing(px, py, pz);
                if (!level.isInWorldBounds(pos)) break;
                BlockState state = level.getBlockState(pos);
                if (!state.isAir()) strength -= (state.getBlock().getExplosionResistance() + 0.3f) * 0.3f;
                if (strength > 0 && !state.isAir()) set.add(pos);
                px += dx * 0.3; py += dy * 0.3; pz += dz * 0.3;
            }
        }
        toBlow.addAll(set);
    }

    public void finalizeExplosion(boolean spawnParticles) {
        if (!interactsWithBlocks() || level.isClientSide) return;
        // Here only DESTROY drops items, TRIGGER_BLOCK also removes blocks, and fire is ignored;
        // the game drops by chance under DESTROY_WITH_DECAY, leaves TRIGGER_BLOCK blocks standing
        // and places fire.
        for (BlockPos pos : toBlow) if (!level.getBlockState(pos).isAir()) level.destroyBlock(pos, blockInteraction == BlockInteraction.DESTROY, source);
    }

    public boolean interactsWithBlocks() { return blockInteraction != BlockInteraction.KEEP; }
    public Vec3 center() { return new Vec3(x, y, z); }
    public float radius() { return radius; }
}
