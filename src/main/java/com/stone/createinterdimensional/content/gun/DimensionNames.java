package com.stone.createinterdimensional.content.gun;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Resolves a dimension id to a display name. The translation key is derived
 * from the id (`create_interdimensional.dimension.<namespace>.<path>`, with
 * slashes in the path turned into dots); when no entry exists, the last path
 * segment is tidied into a title-cased name instead.
 */
public final class DimensionNames {
	private DimensionNames() {
	}

	/**
	 * Example: "minecraft:overworld" gives
	 * "create_interdimensional.dimension.minecraft.overworld", and a path "a/b" turns into "a.b".
	 */
	public static String langKey(ResourceKey<Level> dimension) {
		return "create_interdimensional.dimension."
				+ dimension.location().getNamespace() + "."
				+ dimension.location().getPath().replace('/', '.');
	}

	public static Component get(ResourceKey<Level> dimension) {
		String key = langKey(dimension);
		if (Language.getInstance().has(key)) {
			return Component.translatable(key);
		}
		// Fallback naming. "foo/deep_dark" keeps "deep_dark" and becomes "Deep Dark". Empty pieces
		// from doubled or leading underscores are dropped, so a tail of only underscores gives an
		// empty name.
		String path = dimension.location().getPath();
		String tail = path.substring(path.lastIndexOf('/') + 1);
		String pretty = Arrays.stream(tail.split("_"))
				.filter(word -> !word.isEmpty())
				.map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
				.collect(Collectors.joining(" "));
		return Component.literal(pretty);
	}
}
