package com.stone.createinterdimensional.network;

import net.minecraft.util.StringUtil;

public final class TextLimits {

    private TextLimits() {}

    /** Filter disallowed characters, trim, and clamp to the limit. */
    public static String clean(String raw, int maxLength) {
        String text = StringUtil.filterText(raw).strip();
        return text.length() > maxLength ? text.substring(0, maxLength).strip() : text;
    }
}
