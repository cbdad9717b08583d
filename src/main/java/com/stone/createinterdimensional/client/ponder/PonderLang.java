package com.stone.createinterdimensional.client.ponder;

import java.util.function.BiConsumer;

import net.createmod.ponder.foundation.PonderIndex;

/**
 * Registers the Ponder plugin and hands Ponder's language entries for this mod
 * to the given consumer.
 */
public final class PonderLang {

    private PonderLang() {}

    public static void provide(BiConsumer<String, String> out) {
        // The plugin is added before the language entries are asked for, so the tag title and
        // description registered in registerTags are among them.
        PonderIndex.addPlugin(new ModPonderPlugin());
        PonderIndex.getLangAccess().provideLang("create_interdimensional", out);
    }

}
