// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.foundation.registration.PonderSceneRegistry;
import net.createmod.ponder.foundation.registration.PonderTagRegistry;

/** The plugins added, and what they registered (filled on first use and again on reload()). */
public class PonderIndex {
    private static final List<PonderPlugin> plugins = new ArrayList<>();
    private static final PonderSceneRegistry SCENES = new PonderSceneRegistry();
    private static final PonderTagRegistry TAGS = new PonderTagRegistry();
    private static boolean registered;

    public static void addPlugin(PonderPlugin plugin) { plugins.add(plugin); registered = false; }

    /** Clears what was registered and asks every plugin again. */
    public static void reload() {
        SCENES.clear(); TAGS.clear();
        for (PonderPlugin plugin : plugins) {
            plugin.registerScenes(SCENES.helperFor(plugin.getModId()));
            plugin.registerTags(TAGS.helper());
        }
        registered = true;
    }

    private static void ensureRegistered() { if (!registered) reload(); }

    public static PonderSceneRegistry getSceneAccess() { ensureRegistered(); return SCENES; }
    public static PonderTagRegistry getTagAccess() { ensureRegistered(); return TAGS; }
    public static LangAccess getLangAccess() { ensureRegistered(); return LANG; }

    private static final LangAccess LANG = new LangAccess();

    /** The English of a mod's Ponder tags and scenes, as a lang provider would write it. */
    public static class LangAccess {
        public void provideLang(String modid, BiConsumer<String, String> consumer) {
            for (PonderTag tag : TAGS.tags.values()) {
                if (!tag.id.getNamespace().equals(modid)) continue;
                String key = modid + ".ponder.tag." + tag.id.getPath();
                consumer.accept(key, tag.title);
                consumer.accept(key + ".description", tag.description);
            }
            Map<String, String> seen = new LinkedHashMap<>();
            for (List<PonderStoryBoardEntry> entries : SCENES.scenes.values())
                for (PonderScene scene : SCENES.compile(entries.stream().filter(e -> e.getNamespace().equals(modid)).toList()))
                    seen.putAll(scene.localization);
            seen.forEach(consumer);
        }
    }
}
