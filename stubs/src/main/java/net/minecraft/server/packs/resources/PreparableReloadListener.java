// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.server.packs.resources;

/** Something that reloads with the resources; the stand-in's reload calls the listeners it knows how to call. */
public interface PreparableReloadListener {
    default String getName() { return getClass().getSimpleName(); }
}
