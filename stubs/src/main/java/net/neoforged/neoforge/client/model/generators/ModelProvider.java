// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

// Data generation only: keeps the models a data run writes, under "<modid>:<folder>/<name>".
public abstract class ModelProvider<T extends ModelBuilder<T>> {
    protected final String modid;
    protected final String folder;
    private final Function<ResourceLocation, T> factory;
    public final Map<ResourceLocation, T> generatedModels = new LinkedHashMap<>();

    protected ModelProvider(String modid, String folder, Function<ResourceLocation, T> factory) {
        this.modid = modid; this.folder = folder; this.factory = factory;
    }

    public T getBuilder(String path) {
        ResourceLocation id = path.contains(":") ? ResourceLocation.parse(path) : ResourceLocation.fromNamespaceAndPath(modid, path);
        ResourceLocation at = id.getPath().contains("/") ? id : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), folder + "/" + id.getPath());
        return generatedModels.computeIfAbsent(at, factory);
    }

    public T withExistingParent(String name, ResourceLocation parent) { return getBuilder(name).parent(getExistingFile(parent)); }

    // Fails, as the data run does, on a model that is neither among the mod's resources nor generated here.
    public ModelFile.ExistingModelFile getExistingFile(ResourceLocation path) {
        // The path is looked up as given; NeoForge first puts a path without "/" under this
        // provider's folder.
        String file = "assets/" + path.getNamespace() + "/models/" + path.getPath() + ".json";
        if (!generatedModels.containsKey(path) && ModelProvider.class.getClassLoader().getResource(file) == null)
            throw new IllegalStateException("Model at " + path + " does not exist");
        return new ModelFile.ExistingModelFile(path);
    }
}
