// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.util.entry;

import com.tterrag.registrate.AbstractRegistrate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityEntry<T extends Entity> extends RegistryEntry<EntityType<?>, EntityType<T>> {
    public EntityEntry(AbstractRegistrate<?> owner, ResourceKey<EntityType<?>> key) { super(owner, key); }
}
