// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A vanilla packet; the stand-in's connections keep the ones sent to a player in a list. */
public interface Packet<T extends PacketListener> {}
