// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.client;

import net.minecraft.world.effect.MobEffectInstance;

/**
 * shouldRenderEffect always answers true here; NeoForge asks the effect's client extensions.
 */
public class ClientHooks {
    // Whether the effect HUD shows this effect.
    public static boolean shouldRenderEffect(MobEffectInstance effectInstance) { return true; }
}
