// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public class ExtraCodecs {
    private ExtraCodecs() {}

    public static final Codec<Integer> NON_NEGATIVE_INT = Codec.INT.validate(v -> v >= 0 ? DataResult.success(v)
            : DataResult.error(() -> "Value must be non-negative: " + v));
}
