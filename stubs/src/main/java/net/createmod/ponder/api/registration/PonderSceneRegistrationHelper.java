// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.registration;

public interface PonderSceneRegistrationHelper<T> {
    MultiSceneBuilder forComponents(Iterable<? extends T> components);
}
