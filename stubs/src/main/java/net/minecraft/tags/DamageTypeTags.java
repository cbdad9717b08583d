// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Just two of the game's damage type tags exist here.
 */
public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_FALL = create(ResourceLocation.withDefaultNamespace("is_fall"));
    public static final TagKey<DamageType> IS_EXPLOSION = create(ResourceLocation.withDefaultNamespace("is_explosion"));

    private DamageTypeTags() {}
    private static TagKey<DamageType> create(ResourceLocation id) { return TagKey.create(Registries.DAMAGE_TYPE, id); }
}
