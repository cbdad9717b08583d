package com.stone.createinterdimensional.dev;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import javax.annotation.Nullable;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.data.loading.DatagenModLoader;

/**
 * Where our authored assets live on disk while developing, so the Ponder Director can read
 * and write them. Resolves the repository root by walking up (at most five levels) from the
 * working directory to the one holding
 * {@code src/main/resources/assets/create_interdimensional}, unless an override root is set.
 * Outside {@link #isDev() development} the root is always empty.
 */
public final class DevWorkspace {
    /**
     * Relative to the repository root; its existence as a directory is what marks a root, both for
     * the override and for the upward search.
     */
    private static final String MARKER = "src/main/resources/assets/create_interdimensional";

    /**
     * Volatile so a change made on one thread is seen by the next root() call on any other.
     */
    @Nullable
    private static volatile String override;

    private DevWorkspace() {
    }

    /** Whether we're running in a dev (non-production) environment. */
    public static boolean isDev() {
        return !FMLEnvironment.production;
    }

    /** Whether the dev tooling (Director, paste, import) should be available at all. */
    public static boolean toolsEnabled() {
        return isDev() && !DatagenModLoader.isRunningDataGen();
    }

    /** Sets the workspace root override (null or blank clears it). */
    public static void setOverride(@Nullable String path) {
        override = path == null || path.isBlank() ? null : path;
    }

    /** The repository root, or empty outside the dev workspace. */
    public static Optional<Path> root() {
        if (!isDev()) {
            return Optional.empty();
        }
        // An override that lacks the marker yields empty rather than falling back to the upward
        // search.
        if (override != null) {
            Path p = Path.of(override);
            return Files.isDirectory(p.resolve(MARKER)) ? Optional.of(p) : Optional.empty();
        }
        Path dir = Path.of("").toAbsolutePath();
        // Checks the working directory and at most four parents, so five levels in all; stops
        // early at the filesystem root, where getParent() is null.
        for (int i = 0; i < 5 && dir != null; i++, dir = dir.getParent()) {
            if (Files.isDirectory(dir.resolve(MARKER))) {
                return Optional.of(dir);
            }
        }
        return Optional.empty();
    }

    /** The {@code src/main/resources/assets/create_interdimensional/<sub>} path, if on disk. */
    public static Optional<Path> assets(String sub) {
        // The path is only resolved, not checked; callers must test whether the file exists.
        return root().map(r -> r.resolve(MARKER).resolve(sub));
    }

    /** The matching path under {@code src/generated/resources} (datagen output), if on disk. */
    public static Optional<Path> generatedAssets(String sub) {
        return root().map(r -> r.resolve("src/generated/resources/assets/create_interdimensional").resolve(sub));
    }
}
