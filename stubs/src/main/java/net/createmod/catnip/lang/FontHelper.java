// Stand-in for Catnip 1.0: only what this mod calls; not the real code.
package net.createmod.catnip.lang;

public class FontHelper {
    /** Tooltip colours: primary and highlight (RGB). */
    public record Palette(int primary, int highlight) {
        public static final Palette STANDARD_CREATE = new Palette(0xC9974C, 0xF1DD79);
    }
}
