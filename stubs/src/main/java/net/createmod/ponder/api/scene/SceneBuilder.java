// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.scene;

import net.createmod.ponder.foundation.PonderScene;

/** What a storyboard writes its scene with; the scene keeps the instructions in order. */
public interface SceneBuilder {
    PonderScene getScene();
}
