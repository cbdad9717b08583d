// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.core.component;

import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;

public final class DataComponents {
    public static final DataComponentType<ItemContainerContents> CONTAINER =
        register("container", b -> b.persistent(ItemContainerContents.CODEC).networkSynchronized(ItemContainerContents.STREAM_CODEC));
    /**
     * The game's bundle_contents has both codecs; built without either, it would throw there.
     */
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS =
        register("bundle_contents", b -> b); // no codecs: nothing here saves or syncs a bundle

    private DataComponents() {}
    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, builder.apply(DataComponentType.builder()).build());
    }
}
