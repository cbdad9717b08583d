// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.foundation.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.createmod.ponder.api.registration.MultiTagBuilder;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.TagBuilder;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/** The Ponder tags registered by the plugins. */
public class PonderTagRegistry {
    public final Map<ResourceLocation, PonderTag> tags = new LinkedHashMap<>();

    public void clear() { tags.clear(); }

    public PonderTagRegistrationHelper<ResourceLocation> helper() {
        return new PonderTagRegistrationHelper<>() {
            @Override public TagBuilder registerTag(ResourceLocation location) {
                PonderTag tag = new PonderTag(location);
                return new TagBuilder() {
                    @Override public TagBuilder title(String title) { tag.title = title; return this; }
                    @Override public TagBuilder description(String description) { tag.description = description; return this; }
                    @Override public TagBuilder addToIndex() { tag.inIndex = true; return this; }
                    @Override public TagBuilder item(ItemLike item, boolean useAsIcon, boolean useAsMainItem) {
                        if (useAsIcon) tag.icon = item;
                        if (useAsMainItem) tag.mainItem = item;
                        return this;
                    }
                    @Override public void register() { tags.merge(location, tag, (old, now) -> { now.components.addAll(old.components); return now; }); }
                };
            }

            @Override public MultiTagBuilder.Tag<ResourceLocation> addToTag(ResourceLocation location) {
                return new MultiTagBuilder.Tag<>() {
                    @Override public MultiTagBuilder.Tag<ResourceLocation> add(ResourceLocation component) {
                        tags.computeIfAbsent(location, PonderTag::new).components.add(component);
                        return this;
                    }
                };
            }
        };
    }
}
