// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api;

public enum PonderPalette { WHITE, BLACK, RED, GREEN, BLUE, SLOW, MEDIUM, FAST, INPUT, OUTPUT }
