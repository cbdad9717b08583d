// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The current language's translations; the default one is the English table that {@link #addTranslations} fills. */
public abstract class Language {
    private static final Map<String, String> ENGLISH = new ConcurrentHashMap<>();
    private static final Language INSTANCE = new Language() {
        @Override public String getOrDefault(String key, String defaultValue) { return ENGLISH.getOrDefault(key, defaultValue); }
        @Override public boolean has(String key) { return ENGLISH.containsKey(key); }
    };

    /**
     * Always this English table; the game returns whichever language inject last set.
     */
    public static Language getInstance() { return INSTANCE; }
    /** Stand-in: adds or replaces entries of the English table, as the game would read them from en_us.json. */
    public static void addTranslations(Map<String, String> entries) { ENGLISH.putAll(entries); }

    public abstract String getOrDefault(String key, String defaultValue);
    public abstract boolean has(String key);
    public String getOrDefault(String key) { return getOrDefault(key, key); }
}
