// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.registration;

public interface MultiTagBuilder {
    interface Tag<T> { Tag<T> add(T component); }
}
