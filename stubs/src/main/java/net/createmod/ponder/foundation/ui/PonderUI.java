// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.foundation.ui;

import java.util.List;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The Ponder screen: plays its scenes, one at a time. */
public class PonderUI extends Screen {
    protected final List<PonderScene> scenes;
    protected int index;

    public PonderUI(List<PonderScene> scenes) {
        super(Component.empty());
        this.scenes = scenes;
        if (!scenes.isEmpty()) scenes.get(0).begin();
    }

    public PonderScene getActiveScene() { return scenes.get(index); }

    @Override public void tick() { if (!scenes.isEmpty()) getActiveScene().tick(); }
}
