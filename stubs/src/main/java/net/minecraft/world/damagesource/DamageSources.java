// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.damagesource;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Makes damage sources. The damage types are data in the game; here the level's registries are used when
 * they hold the damage types, else a registry of the vanilla types this class fills (with the vanilla
 * fall and explosion tags). A key no data defines (a mod's own type) gets a plain entry named by its path.
 */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.<DamageType>registry(Registries.DAMAGE_TYPE).orElseGet(DamageSources::vanilla);
    }
    public DamageSources() { this.damageTypes = vanilla(); }

    private static Registry<DamageType> vanilla() {
        MappedRegistry<DamageType> registry = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        for (ResourceKey<DamageType> key : List.of(DamageTypes.IN_WALL, DamageTypes.FALL, DamageTypes.STALAGMITE, DamageTypes.FELL_OUT_OF_WORLD,
                DamageTypes.GENERIC, DamageTypes.GENERIC_KILL, DamageTypes.MAGIC, DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION,
                DamageTypes.FIREWORKS, DamageTypes.BAD_RESPAWN_POINT, DamageTypes.MOB_ATTACK, DamageTypes.PLAYER_ATTACK))
            registry.register(key, new DamageType(key.location().getPath(), 0.1F), RegistrationInfo.BUILT_IN);
        registry.bindTags(Map.of(
                DamageTypeTags.IS_FALL, List.of(registry.getHolderOrThrow(DamageTypes.FALL), registry.getHolderOrThrow(DamageTypes.STALAGMITE)),
                DamageTypeTags.IS_EXPLOSION, List.of(registry.getHolderOrThrow(DamageTypes.EXPLOSION), registry.getHolderOrThrow(DamageTypes.PLAYER_EXPLOSION),
                        registry.getHolderOrThrow(DamageTypes.FIREWORKS), registry.getHolderOrThrow(DamageTypes.BAD_RESPAWN_POINT))));
        return registry;
    }

    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return damageTypes.getHolder(key).<Holder<DamageType>>map(h -> h)
                .orElseGet(() -> new Holder.Reference<>(key, new DamageType(key.location().getPath(), 0.0F)));
    }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) { return new DamageSource(holder(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) { return new DamageSource(holder(key), direct, causing); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
}
