package com.stone.createinterdimensional;

/** Compile-time feature switches. */
public final class BuildFlags {

    /**
     * Holds only constants; the private constructor keeps it from being instantiated.
     */
    private BuildFlags() {}

    /** Gates features that are not ready for release yet. */
    public static final boolean EXPERIMENTAL = false;
}
