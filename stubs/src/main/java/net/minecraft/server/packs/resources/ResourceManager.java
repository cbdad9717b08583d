// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /** The resources under the folder (in every namespace) whose location passes the filter. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** No packs: nothing is found. */
    enum Empty implements ResourceManager {
        INSTANCE;
        @Override public Optional<Resource> getResource(ResourceLocation location) { return Optional.empty(); }
        @Override public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
    }
}
