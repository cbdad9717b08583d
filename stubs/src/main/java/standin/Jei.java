// Stand-in for JEI's start-up (JEI 19.21 on NeoForge 21.1): not the real code.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.load.registration.RecipeRegistration;

/** What JEI does when the client's recipes are in: it makes every {@code @JeiPlugin} class of the class path and asks each for its recipes. */
public final class Jei {
    private static final String MARKER = "Lmezz/jei/api/JeiPlugin;";

    private Jei() {}

    /** The recipes and info pages the plugins registered. */
    public static RecipeRegistration loadRecipes() {
        RecipeRegistration registration = new RecipeRegistration();
        for (Path root : Game.ModDiscovery.roots("")) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                    if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(MARKER)) continue;
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, Jei.class.getClassLoader());
                    // Only registerRecipes is called in this stub, unlike JEI, which first has
                    // each plugin register its categories.
                    if (type.isAnnotationPresent(JeiPlugin.class))
                        ((IModPlugin) type.getConstructor().newInstance()).registerRecipes(registration);
                }
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Couldn't load the JEI plugins of " + root, e);
            }
        }
        return registration;
    }
}
