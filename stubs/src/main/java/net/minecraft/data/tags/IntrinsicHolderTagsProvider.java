// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.data.tags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.tags.TagKey;

public abstract class IntrinsicHolderTagsProvider<T> {
    /** The contents of one tag: values, included tags and optionally included tags. */
    public static class IntrinsicTagAppender<T> {
        public final List<T> values = new ArrayList<>();
        public final List<TagKey<T>> tags = new ArrayList<>();
        public final List<TagKey<T>> optionalTags = new ArrayList<>();

        @SafeVarargs
        public final IntrinsicTagAppender<T> add(T... values) { this.values.addAll(List.of(values)); return this; }
        public IntrinsicTagAppender<T> addTag(TagKey<T> tag) { tags.add(tag); return this; }
        public IntrinsicTagAppender<T> addOptionalTag(TagKey<T> tag) { optionalTags.add(tag); return this; }
    }
}
