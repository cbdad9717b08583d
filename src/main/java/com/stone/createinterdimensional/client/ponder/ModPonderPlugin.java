package com.stone.createinterdimensional.client.ponder;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.registry.ModItems;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

/**
 * Registers one storyboard per scene file, on the items listed as its components.
 * Each storyboard is played by {@link ScenePlayer}.
 */
public class ModPonderPlugin implements PonderPlugin {

    /**
     * Every scene is registered under this tag, and registerTags adds each scene's components to
     * it.
     */
    public static final ResourceLocation TAG =
            CreateInterdimensional.asResource("interdimensional_travel");

    @Override
    public String getModId() {
        return "create_interdimensional";
    }

    /**
     * Looks the scene up again every time it plays, so the latest loaded version
     * is used; falls back to the registered one if it is gone.
     */
    public static PonderStoryBoard board(SceneFile registered) {
        String id = registered.id;
        // The lambda captures only the id, so a scene replaced through SceneFiles.put or reloaded
        // after invalidate plays its new content without registering again.
        return (builder, util) -> {
            SceneFile current = SceneFiles.get(id);
            ScenePlayer.play(builder, util, current != null ? current : registered);
        };
    }

    /** {@code components}, minus anything that doesn't resolve to a loaded item. */
    private static List<ResourceLocation> components(SceneFile file) {
        List<ResourceLocation> out = new ArrayList<>();
        for (String raw : file.components) {
            ResourceLocation id = ResourceLocation.tryParse(raw);
            // Ids that fail to parse, or resolve to AIR (which is what the item registry gives for
            // an unknown id), are dropped so Ponder never sees an entry for a missing item.
            if (id != null && BuiltInRegistries.ITEM.get(id) != Items.AIR) out.add(id);
        }
        return out;
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        for (SceneFile file : SceneFiles.all()) {
            List<ResourceLocation> comps = components(file);
            // A scene with no usable component has nowhere to appear, so it isn't registered at
            // all.
            if (comps.isEmpty()) continue;

            helper.forComponents(comps).addStoryBoard(file.structure, board(file), TAG);
        }
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        helper.registerTag(TAG).addToIndex()
                .item(ModItems.PORTAL_GUN.get(), true, false)
                .title("Interdimensional Travel")
                .description("Portal Vials, the Portal Gun, Portal Gates and the Sub-Ether Barrier")
                .register();

        // A linked set adds a component shared by several scenes only once, in scene order.
        Set<ResourceLocation> tagged = new LinkedHashSet<>();
        for (SceneFile file : SceneFiles.all()) tagged.addAll(components(file));

        var tag = helper.addToTag(TAG);
        for (ResourceLocation id : tagged) tag.add(id);
    }
}
