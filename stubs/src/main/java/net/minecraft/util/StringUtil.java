// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.util;

public class StringUtil {
    private StringUtil() {}

    public static boolean isAllowedChatCharacter(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }
    /** Drops the characters chat does not allow (control characters and the section sign). */
    public static String filterText(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray()) if (isAllowedChatCharacter(c)) b.append(c);
        return b.toString();
    }
}
