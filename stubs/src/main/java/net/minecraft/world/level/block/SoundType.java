// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.block;

/** Volume and pitch of a block's sounds (sound playback is inert here). */
public class SoundType {
    public static final SoundType STONE = new SoundType(1f, 1f), WOOD = new SoundType(1f, 1f),
            GRAVEL = new SoundType(1f, 1f), GRASS = new SoundType(1f, 1f), SAND = new SoundType(1f, 1f), METAL = new SoundType(1f, 1.5f),
            GLASS = new SoundType(1f, 1f), NETHERITE_BLOCK = new SoundType(1f, 1f),
            DEEPSLATE = new SoundType(1f, 1f), NETHERRACK = new SoundType(1f, 1f), SOUL_SAND = new SoundType(1f, 1f),
            SNOW = new SoundType(1f, 1f), MUD = new SoundType(1f, 1f), PACKED_MUD = new SoundType(1f, 1f);

    public final float volume, pitch;

    public SoundType(float volume, float pitch) { this.volume = volume; this.pitch = pitch; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
}
