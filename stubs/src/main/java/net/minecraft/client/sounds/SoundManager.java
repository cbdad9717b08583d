// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** Nothing is heard: every sound asked for is kept in {@link #played}; tickable ones are ticked until they stop. */
public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        if (sound instanceof TickableSoundInstance t && !t.isStopped()) ticking.add(t);
    }

    public void tick(boolean paused) {
        if (paused) return;
        for (TickableSoundInstance t : List.copyOf(ticking)) {
            t.tick();
            if (t.isStopped()) ticking.remove(t);
        }
    }
}
