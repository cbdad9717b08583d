// Stand-in for Catnip 1.0: only what this mod calls; not the real code.
package net.createmod.catnip.outliner;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.phys.AABB;

/** The outlines shown, by slot; showing a slot again replaces its box. */
public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    public final Map<Object, Outline> outlines = new LinkedHashMap<>();

    public static Outliner getInstance() { return INSTANCE; }

    public Outline.OutlineParams showAABB(Object slot, AABB box) {
        Outline outline = new Outline(box);
        // Entries never expire here; in Catnip an outline fades out unless it is shown again each
        // tick.
        outlines.put(slot, outline);
        return outline.params;
    }
}
