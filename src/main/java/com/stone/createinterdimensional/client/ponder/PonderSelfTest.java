/*
 * Runs a one-time check of this mod's Ponder scenes from a client tick handler: the first
 * post-tick with both a level and a player calls run(), and the static flag stops every later
 * tick. run() gathers the component ids listed by the scene files, compiles each one's scenes
 * through PonderIndex, logs the scene paths per component, then plays each of this mod's scenes to
 * its end or to a tick cap. It counts failures as it goes and logs a closing total.
 */
package com.stone.createinterdimensional.client.ponder;

import com.stone.createinterdimensional.CreateInterdimensional;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Once a world is loaded, compiles and plays every one of this mod's Ponder
 * scenes once and logs the outcome, so a scene that fails shows up in the log.
 */
public final class PonderSelfTest {

    /**
     * Caps the tick loop so a scene that never reports finished cannot stall the client thread;
     * such a scene is logged as not finishing but is not counted as a problem.
     */
    private static final int MAX_TICKS = 6000;
    private static boolean done;

    private PonderSelfTest() {}

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (done || mc.level == null || mc.player == null) return;
        // Set before run() so that if run() throws, later ticks do not retry it.
        done = true;
        run();
    }

    private static void run() {
        // Keyed by the full scene id: a scene listed on several components is compiled for each,
        // but played only once.
        Set<String> seen = new LinkedHashSet<>();
        Set<ResourceLocation> components = new LinkedHashSet<>();
        for (SceneFile file : SceneFiles.all()) {
            for (String raw : file.components) {
                // Unlike the plugin's registration, ids are not checked against the item registry
                // here, so any parseable id is compiled.
                ResourceLocation id = ResourceLocation.tryParse(raw);
                if (id != null) components.add(id);
            }
        }

        // Counts compile failures and scenes that throw while playing.
        int bad = 0;
        for (ResourceLocation component : components) {
            List<PonderScene> scenes;
            try {
                scenes = PonderIndex.getSceneAccess().compile(component);
            } catch (Throwable t) {
                CreateInterdimensional.LOGGER.error("[Ponder self-test] {}: couldn't build its scenes", component, t);
                bad++;
                continue;
            }

            List<String> ids = new ArrayList<>();
            for (PonderScene scene : scenes) ids.add(scene.getId().getPath());
            CreateInterdimensional.LOGGER.info("[Ponder self-test] {} -> {}", component, ids);

            for (PonderScene scene : scenes) {
                String id = scene.getId().toString();
                // A component's compiled list can hold scenes from other namespaces; only this
                // mod's are played.
                if (!scene.getNamespace().equals("create_interdimensional")) continue;
                if (!seen.add(id)) continue;
                try {
                    scene.begin();
                    int ticks = 0;
                    while (!scene.isFinished() && ticks < MAX_TICKS) {
                        scene.tick();
                        ticks++;
                    }
                    CreateInterdimensional.LOGGER.info("[Ponder self-test] {} \"{}\": {} ticks{}",
                            id, scene.getTitle(), ticks,
                            scene.isFinished() ? "" : " (did not finish)");
                } catch (Throwable t) {
                    CreateInterdimensional.LOGGER.error("[Ponder self-test] {} threw while playing", id, t);
                    bad++;
                }
            }
        }
        // The played count includes scenes that threw, since each id enters the seen set before
        // playing.
        CreateInterdimensional.LOGGER.info("[Ponder self-test] {} scenes played, {} problems", seen.size(), bad);
    }
}
