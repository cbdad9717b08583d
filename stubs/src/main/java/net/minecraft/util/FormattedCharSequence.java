// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Styled characters in display order, handed one by one to a sink. */
@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            // n counts code points; the game passes the char index.
            for (int i = 0, n = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)), n++)
                if (!sink.accept(n, style, text.codePointAt(i))) return false;
            return true;
        };
    }
}
