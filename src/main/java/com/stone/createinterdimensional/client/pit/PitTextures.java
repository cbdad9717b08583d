/*
 * Registered as a client reload listener by register, it re-checks pit art on every resource
 * reload. For each PortalFluid it checks the four pit strips in EXPECTED for presence, readability
 * and size, building their paths through PitRenderer.texture so they match what the renderer
 * binds, and checks the four goop textures only for presence. Problems gather in a list and are
 * each logged as a warning; if there are none, one info line gives the count checked. Read
 * failures are caught and recorded as problems instead of thrown.
 */
package com.stone.createinterdimensional.client.pit;

import com.mojang.blaze3d.platform.NativeImage;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.PortalRenderer;
import com.stone.createinterdimensional.content.PortalFluid;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/**
 * On resource reload, checks that every pit texture is present and has the expected size, and logs what isn't.
 */
public final class PitTextures implements ResourceManagerReloadListener {

    /** expected square face and frame count, per file. */
    private static final Object[][] EXPECTED = {
            {"ring", 48, 48}, {"reveal", 48, 48}, {"tube", 96, 48}, {"fog", 64, 8},
    };

    /**
     * Private, so instances come only from register.
     */
    private PitTextures() {}

    public static void register(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new PitTextures());
    }

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        List<String> problems = new ArrayList<>();
        // Counts every file looked at, found or not: eight per fluid.
        int checked = 0;
        for (PortalFluid fluid : PortalFluid.values()) {
            for (Object[] e : EXPECTED) {
                checked++;
                check(manager, PitRenderer.texture((String) e[0], fluid), (int) e[1], (int) e[2], problems);
            }
            // Four goop kinds, matching the kinds the renderer draws.
            for (int k = 0; k < 4; k++) {
                checked++;
                ResourceLocation goop = CreateInterdimensional.asResource(
                        "textures/particle/goop_" + PortalRenderer.colorName(fluid) + "_" + k + ".png");
                // Goop files are only looked up, not opened, so a wrong size or corrupt goop image
                // isn't reported.
                if (manager.getResource(goop).isEmpty())
                    problems.add(goop + " is missing");
            }
        }
        if (problems.isEmpty()) {
            CreateInterdimensional.LOGGER.info(
                    "Pit textures: all {} present, with the expected sizes", checked);
        } else {
            for (String problem : problems) CreateInterdimensional.LOGGER.warn("Pit textures: {}", problem);
        }
    }

    private static void check(ResourceManager manager, ResourceLocation texture, int size, int frames,
                              List<String> problems) {
        Optional<Resource> png = manager.getResource(texture);
        if (png.isEmpty()) {
            problems.add(texture + " is missing");
            return;
        }
        // decoding the image also proves the file is readable
        try (InputStream in = png.get().open(); NativeImage image = NativeImage.read(in)) {
            // Width must equal size and height size times frames, e.g. fog must be 64 × 512.
            if (image.getWidth() != size || image.getHeight() != size * frames) {
                problems.add(texture + " is " + image.getWidth() + " x " + image.getHeight()
                        + ", expected " + size + " x " + size * frames + " (" + frames + " frames)");
            }
        } catch (Exception e) {
            // Any failure opening or decoding is recorded rather than thrown, so the remaining
            // files are still checked.
            problems.add(texture + " can't be read: " + e.getMessage());
        }
    }
}
