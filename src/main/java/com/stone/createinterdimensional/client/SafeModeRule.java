package com.stone.createinterdimensional.client;

public final class SafeModeRule {

	public enum Setting { AUTO, ON, OFF }

	private SafeModeRule() {
	}

	/** AUTO enables safe mode when Veil is loaded or a shader pack is in use. */
	public static boolean choose(Setting setting, boolean veilLoaded, boolean shaderPackInUse) {
		// Explicit ON or OFF ignores both detection flags.
		return switch (setting) {
			case AUTO -> veilLoaded || shaderPackInUse;
			case ON -> true;
			case OFF -> false;
		};
	}
}
