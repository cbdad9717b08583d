// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

/** Shows something for a duration, fading in over the first and out over the last few ticks. */
public abstract class FadeInOutInstruction extends TickingInstruction {
    protected static final int FADE_TIME = 5;

    public FadeInOutInstruction(int duration) { super(false, duration + 2 * FADE_TIME); }

    protected abstract void show(PonderScene scene);
    protected abstract void hide(PonderScene scene);
    protected abstract void applyFade(PonderScene scene, float fade);

    @Override public void tick(PonderScene scene) {
        if (remainingTicks == totalTicks) show(scene);
        super.tick(scene);
        int elapsed = totalTicks - remainingTicks;
        applyFade(scene, Math.min(1f, Math.min(elapsed, remainingTicks) / (float) FADE_TIME));
        if (remainingTicks == 0) hide(scene);
    }
}
