// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

/** The steps of a test, in order. Inert: no test server runs them here. */
public class GameTestSequence {
    public record Step(String kind, Runnable action, long ticks) {}
    public final List<Step> steps = new ArrayList<>();

    public GameTestSequence thenExecute(Runnable action) { steps.add(new Step("execute", action, 0)); return this; }
    public GameTestSequence thenWaitUntil(Runnable check) { steps.add(new Step("waitUntil", check, 0)); return this; }
    public GameTestSequence thenExecuteAfter(int ticks, Runnable action) { steps.add(new Step("executeAfter", action, ticks)); return this; }
    public GameTestSequence thenIdle(int ticks) { steps.add(new Step("idle", () -> {}, ticks)); return this; }
    public void thenSucceed() { steps.add(new Step("succeed", () -> {}, 0)); }
}
