// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

public interface PonderTagRegistrationHelper<T> {
    TagBuilder registerTag(ResourceLocation location);
    MultiTagBuilder.Tag<T> addToTag(ResourceLocation tag);
}
