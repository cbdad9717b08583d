package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.config.ClientConfigs;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.Util;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Dead time between button presses of the mod's interface.
 *
 * <p>
 * It gates the presses, not the hover.
 */
public final class Debounce {

    /**
     * Minimum gap between two presses of the same button, on top of the configured gap between
     * any two presses
     */
    private static final long SAME_BUTTON_MS = 250;

    /**
     * Weak keys let a button from a closed screen be dropped with no cleanup.
     */
    private static final Map<Button, Long> LAST = new WeakHashMap<>();
    /**
     * Starts at 0, so the first press passes the global gap.
     */
    private static long lastAny;

    private Debounce() {
    }

    /**
     * Like {@link Button#builder}, only the press goes through the dead time
     */
    public static Button.Builder button(Component message, Button.OnPress onPress) {
        return Button.builder(message, b -> {
            if (allow(b))
                onPress.onPress(b);
        });
    }

    private static boolean allow(Button button) {
        long now = Util.getMillis();
        // A press rejected here records nothing, so repeated blocked clicks never extend the wait.
        if (now - lastAny < ClientConfigs.get(ClientConfigs.UI_DEBOUNCE_MS))
            return false;
        Long last = LAST.get(button);
        if (last != null && now - last < SAME_BUTTON_MS)
            return false;
        // Both timestamps move only on an accepted press.
        lastAny = now;
        LAST.put(button, now);
        return true;
    }
}
