// Stand-in for Catnip 1.0: only what this mod calls; not the real code.
package net.createmod.catnip.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class ScreenOpener {
    /** Opens the screen (the transition animation is drawing, so inert). */
    public static void transitionTo(Screen screen) { Minecraft.getInstance().setScreen(screen); }
}
