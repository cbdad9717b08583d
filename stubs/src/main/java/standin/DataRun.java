// Stand-in for the game's data run (Minecraft 1.21.1 with NeoForge 21.1): not the real code.
package standin;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/**
 * A data run for some mods, as the data launch asks for it: GatherDataEvent on every loaded mod's bus, then
 * the providers they added run. The files they write are also kept in the generator ({@link DataGenerator#written}).
 */
public final class DataRun {
    private DataRun() {}

    /** The README's data run: client and server data of the mods named (comma-separated) into the folder given. */
    public static void main(String[] args) {
        System.setProperty("standin.datagen", "true");
        DataGenerator generator = run(Path.of(args[0]), Set.of(args[1].split(",")), true, true);
        System.out.printf("%d files written to %s%n", generator.written.size(), args[0]);
        Game.get().stopServer();
    }

    public static DataGenerator run(Path output, Set<String> mods, boolean client, boolean server) {
        Game game = Game.get();
        DataGenerator generator = new DataGenerator(output);
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(game.server.registryAccess());
        // One event goes to every mod here; NeoForge fires a separate GatherDataEvent per mod.
        for (ModContainer mod : game.mods) mod.getEventBus().post(new GatherDataEvent(mods, generator, lookup, client, server));
        generator.run();
        return generator;
    }
}
