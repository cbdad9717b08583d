// Stand-in for the game's resource packs (Minecraft 1.21.1): not the real code.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.LinkedHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** The client's assets or the server's data, as the mods' resources on the class path hold them: <root>/<namespace>/<path>. */
final class ClasspathResources implements ResourceManager {
    private final String root;

    ClasspathResources(String root) { this.root = root; }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        URL url = getClass().getClassLoader().getResource(root + "/" + location.getNamespace() + "/" + location.getPath());
        return Optional.ofNullable(url).map(u -> new Resource("mod_resources", u::openStream));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        // Only class path folders are walked, so files inside jars are left out of listings,
        // unlike the game; and where folders share a file id, the first copy is kept, not stacked
        // with the others.
        for (Path assets : Game.ModDiscovery.roots(root)) {
            try (Stream<Path> files = Files.walk(assets)) {
                for (Path file : files.filter(Files::isRegularFile).toList()) {
                    Path rel = assets.relativize(file);
                    if (rel.getNameCount() < 2) continue;
                    String inside = rel.subpath(1, rel.getNameCount()).toString().replace(File.separatorChar, '/');
                    if (!inside.startsWith(path + "/")) continue;
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), inside);
                    if (filter.test(id)) found.putIfAbsent(id, new Resource("mod_resources", () -> Files.newInputStream(file)));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Couldn't list " + assets, e);
            }
        }
        return found;
    }
}
