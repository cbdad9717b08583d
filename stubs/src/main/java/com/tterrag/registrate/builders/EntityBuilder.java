// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.EntityEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class EntityBuilder<T extends Entity, P> extends AbstractBuilder<EntityType<?>, EntityType<T>, P, EntityBuilder<T, P>> {
    private final EntityType.EntityFactory<T> factory;
    private final MobCategory category;
    private NonNullConsumer<EntityType.Builder<T>> properties = b -> {};
    /** Registered with the client's renderers; drawing is inert here. */
    @Nullable public NonNullSupplier<NonNullFunction<EntityRendererProvider.Context, EntityRenderer<? super T>>> renderer;

    public EntityBuilder(AbstractRegistrate<?> owner, P parent, String name, EntityType.EntityFactory<T> factory, MobCategory category) {
        super(owner, parent, name, Registries.ENTITY_TYPE);
        this.factory = factory; this.category = category;
    }

    public EntityBuilder<T, P> properties(NonNullConsumer<EntityType.Builder<T>> cons) {
        NonNullConsumer<EntityType.Builder<T>> before = properties;
        properties = b -> { before.accept(b); cons.accept(b); };
        return this;
    }

    public EntityBuilder<T, P> renderer(NonNullSupplier<NonNullFunction<EntityRendererProvider.Context, EntityRenderer<? super T>>> renderer) {
        this.renderer = renderer;
        return this;
    }

    @Override protected EntityType<T> createEntry() {
        EntityType.Builder<T> builder = EntityType.Builder.of(factory, category);
        properties.accept(builder);
        return builder.build(name);
    }

    @Override protected RegistryEntry<EntityType<?>, EntityType<T>> createEntryWrapper(ResourceKey<EntityType<?>> key) {
        return new EntityEntry<>(owner, key);
    }

    @Override protected String langKey() { return "entity." + owner.getModid() + "." + name; }
    @SuppressWarnings("unchecked")
    @Override public EntityEntry<T> register() {
        if (!registered) owner.addRenderer(event -> {
            if (renderer != null) event.registerEntityRenderer(getEntry().get(), ctx -> (EntityRenderer<T>) renderer.get().apply(ctx));
        });
        return (EntityEntry<T>) super.register();
    }
}
