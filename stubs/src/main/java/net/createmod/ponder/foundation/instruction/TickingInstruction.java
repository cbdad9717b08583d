// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

/** Runs for a number of ticks. */
public abstract class TickingInstruction extends PonderInstruction {
    private final boolean blocking;
    protected final int totalTicks;
    protected int remainingTicks;

    public TickingInstruction(boolean blocking, int ticks) { this.blocking = blocking; this.totalTicks = remainingTicks = ticks; }

    @Override public boolean isBlocking() { return blocking; }
    @Override public void reset(PonderScene scene) { remainingTicks = totalTicks; }
    @Override public boolean isComplete() { return remainingTicks <= 0; }
    @Override public void tick(PonderScene scene) { if (remainingTicks > 0) remainingTicks--; }

    /** A blocking wait of some ticks (the builder's idle). */
    public static TickingInstruction delay(int ticks) {
        return new TickingInstruction(true, ticks) { @Override public String toString() { return "idle " + ticks; } };
    }
}
