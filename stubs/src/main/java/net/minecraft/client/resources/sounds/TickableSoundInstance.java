// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();
    void tick();
}
