package com.stone.createinterdimensional.client.anchor;

/**
 * Sound hooks for the phases of the Anchor spawn, one method per cue. All are currently silent.
 */
public final class AnchorSounds {

    private AnchorSounds() {}

    /** The ring animation starts. */
    public static void ringStarts(AnchorField field) {
    }

    /** Chime accompanying the rings. */
    public static void chime(AnchorField field) {
    }

    /** Teleport cue. */
    public static void teleport(AnchorField field) {
    }

    /** The collapse begins. */
    public static void collapse(AnchorField field) {
    }

    /** The implosion pop begins. */
    public static void pop(AnchorField field) {
    }
}
