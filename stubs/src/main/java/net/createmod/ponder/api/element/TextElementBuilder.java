// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.PonderPalette;
import net.minecraft.world.phys.Vec3;

public interface TextElementBuilder {
    TextElementBuilder text(String defaultText);
    TextElementBuilder colored(PonderPalette color);
    TextElementBuilder pointAt(Vec3 vec);
    TextElementBuilder independent(int y);
    TextElementBuilder placeNearTarget();
    TextElementBuilder attachKeyFrame();
}
