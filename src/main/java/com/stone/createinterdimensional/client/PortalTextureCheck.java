/*
 * Runs on each client resource reload and gathers every portal texture path, six per fluid colour.
 * It fetches each one from the texture manager and flags those whose class is not exactly
 * SimpleTexture. The results only go to the log: a warning naming the flagged files, and a summary
 * line that is written on every reload.
 */
package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.PortalFluid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/**
 * Checks, on each resource reload, that every portal texture is still a plain SimpleTexture rather than something
 * another mod replaced it with. It logs what it finds but does not change what's drawn.
 */
public final class PortalTextureCheck implements ResourceManagerReloadListener {
    private PortalTextureCheck() {
    }

    /**
     * Adds the listener to the client reload event, so onResourceManagerReload runs on each
     * resource reload.
     */
    public static void register(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new PortalTextureCheck());
    }

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        List<ResourceLocation> textures = new ArrayList<>();
        // Six paths per fluid: the loop, opening, unstable, formation, wall-melt and flat-melt
        // textures. With three fluids this gives 18 entries.
        for (PortalFluid fluid : PortalFluid.values()) {
            textures.add(PortalRenderer.texture(fluid));
            textures.add(PortalRenderer.openingTexture(fluid));
            textures.add(GatePortalRenderer.unstableTexture(fluid));
            textures.add(GatePortalRenderer.formationTexture(fluid));
            String colour = PortalRenderer.colorName(fluid);
            textures.add(CreateInterdimensional.asResource("textures/entity/portal/portal_melt_wall_" + colour + ".png"));
            textures.add(CreateInterdimensional.asResource("textures/entity/portal/portal_melt_flat_" + colour + ".png"));
        }

        boolean geckolib = ModList.get().isLoaded("geckolib");
        List<String> bad = new ArrayList<>();
        String first = null;
        String badClass = null;
        for (ResourceLocation texture : textures) {
            AbstractTexture loaded = Minecraft.getInstance().getTextureManager().getTexture(texture);
            // The class of the first texture checked is kept as the one reported in the summary
            // line.
            if (first == null) {
                first = loaded.getClass().getSimpleName();
            }
            // The comparison is on the exact class, so a subclass of SimpleTexture is also flagged
            // as replaced.
            if (loaded.getClass() != SimpleTexture.class) {
                // Keeps only the file name after the last slash, for example portal_green.png.
                bad.add(texture.getPath().substring(texture.getPath().lastIndexOf('/') + 1));
                // Overwritten on every mismatch, so the warning names only the last flagged class.
                badClass = loaded.getClass().getName();
            }
        }
        if (!bad.isEmpty()) {
            CreateInterdimensional.LOGGER.warn(
                    "Portal textures {} are a {}, not a SimpleTexture: another mod replaced them, so portals may draw as stripes",
                    bad, badClass);
        }
        // Logged on every reload, even when nothing was flagged. It also records whether GeckoLib
        // is loaded.
        CreateInterdimensional.LOGGER.info(
                "Portal textures: texture class = {} ({} checked, {} replaced by another mod); GeckoLib {}",
                first, textures.size(), bad.size(), geckolib ? "is loaded" : "is not loaded");
    }
}
