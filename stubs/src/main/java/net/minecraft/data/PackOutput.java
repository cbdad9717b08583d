// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.data;

import java.nio.file.Path;

/** The output folder of a data run: data/ for data packs, assets/ for resource packs. */
public class PackOutput {
    public enum Target {
        DATA_PACK("data"), RESOURCE_PACK("assets"), REPORTS("reports");

        final String directory;

        Target(String directory) { this.directory = directory; }
    }

    private final Path outputFolder;

    public PackOutput(Path outputFolder) { this.outputFolder = outputFolder; }

    public Path getOutputFolder(Target target) { return outputFolder.resolve(target.directory); }
}
