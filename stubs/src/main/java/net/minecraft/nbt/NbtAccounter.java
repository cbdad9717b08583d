// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.nbt;

/** Limits how much a read may allocate and how deep it may nest. */
public class NbtAccounter {
    private final long quota;
    private final int maxDepth;
    private long usage;

    private NbtAccounter(long quota, int maxDepth) { this.quota = quota; this.maxDepth = maxDepth; }
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE, 512); }

    public void accountBytes(long bytes) {
        // The game throws NbtAccounterException, not a plain RuntimeException.
        usage += bytes;
        if (usage > quota) throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }
    void checkDepth(int depth) {
        if (depth > maxDepth) throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
    }
}
