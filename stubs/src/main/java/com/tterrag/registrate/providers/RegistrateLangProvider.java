// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.providers;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/** Collects lang entries in a data run. */
public class RegistrateLangProvider implements RegistrateProvider {
    public final Map<String, String> entries = new LinkedHashMap<>();

    public void add(String key, String value) {
        if (entries.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate translation key " + key);
    }

    /** "sub_ether_veil" -> "Sub Ether Veil". */
    public static String toEnglishName(String internalName) {
        return Arrays.stream(internalName.toLowerCase(Locale.ROOT).split("_"))
                .map(w -> w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1))
                .collect(Collectors.joining(" "));
    }
}
