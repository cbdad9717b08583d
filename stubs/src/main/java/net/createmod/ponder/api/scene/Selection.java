// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;

/** The block positions of a box, from one corner to the other (both included). */
public final class Selection implements Iterable<BlockPos> {
    private final BlockPos from, to;

    private Selection(BlockPos from, BlockPos to) { this.from = from; this.to = to; }

    public static Selection fromTo(BlockPos a, BlockPos b) {
        return new Selection(new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
                new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ())));
    }

    @Override public Iterator<BlockPos> iterator() {
        List<BlockPos> all = new ArrayList<>();
        for (int x = from.getX(); x <= to.getX(); x++)
            for (int y = from.getY(); y <= to.getY(); y++)
                for (int z = from.getZ(); z <= to.getZ(); z++) all.add(new BlockPos(x, y, z));
        return all.iterator();
    }

    @Override public String toString() { return "[" + from + " .. " + to + "]"; }
}
