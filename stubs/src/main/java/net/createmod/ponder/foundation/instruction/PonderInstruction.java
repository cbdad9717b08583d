// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.foundation.instruction;

import java.util.function.Consumer;

import net.createmod.ponder.foundation.PonderScene;

/** One step of a scene. Blocking ones hold back the later instructions until they complete. */
public abstract class PonderInstruction {
    public boolean isBlocking() { return false; }
    public void reset(PonderScene scene) {}
    public void onScheduled(PonderScene scene) {}
    public abstract boolean isComplete();
    public abstract void tick(PonderScene scene);

    @Override public String toString() { return getClass().getSimpleName(); }

    /** A one-tick instruction; the description is what the recorded scene shows for it. */
    public static PonderInstruction simple(String description, Consumer<PonderScene> callback) {
        return new PonderInstruction() {
            private boolean done;
            @Override public void reset(PonderScene scene) { done = false; }
            @Override public boolean isComplete() { return done; }
            @Override public void tick(PonderScene scene) { callback.accept(scene); done = true; }
            @Override public String toString() { return description; }
        };
    }
}
