// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

/** A mod's Ponder content, added with PonderIndex.addPlugin. */
public interface PonderPlugin {
    String getModId();
    default void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {}
    default void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {}
}
