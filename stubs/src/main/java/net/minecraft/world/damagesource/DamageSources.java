// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.damagesource;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Makes damage sources. The damage types are data in the game; here the level's registries are used when
 * they hold the damage types, else a registry of the vanilla types this class fills (with the vanilla
 * fall and explosion tags) and the types the data packs on the class path define
 * (data/<namespace>/damage_type/<path>.json). A key no data defines throws, as in the game.
 */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        // The game's class throws when the registries lack damage types; this stub falls back to
        // the vanilla registry built below.
        this.damageTypes = registries.<DamageType>registry(Registries.DAMAGE_TYPE).orElseGet(DamageSources::vanilla);
    }
    /**
     * The game's class has no constructor without registries.
     */
    public DamageSources() { this.damageTypes = vanilla(); }

    private static Registry<DamageType> vanilla() {
        MappedRegistry<DamageType> registry = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        // Each type gets its key's path as message id and 0.1 exhaustion, unlike the game's data,
        // where in_wall's id is inWall.
        for (ResourceKey<DamageType> key : List.of(DamageTypes.IN_WALL, DamageTypes.FALL, DamageTypes.STALAGMITE, DamageTypes.FELL_OUT_OF_WORLD,
                DamageTypes.GENERIC, DamageTypes.GENERIC_KILL, DamageTypes.MAGIC, DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION,
                DamageTypes.FIREWORKS, DamageTypes.BAD_RESPAWN_POINT, DamageTypes.MOB_ATTACK, DamageTypes.PLAYER_ATTACK))
            registry.register(key, new DamageType(key.location().getPath(), 0.1F), RegistrationInfo.BUILT_IN);
        fromDataPacks(registry);
        registry.bindTags(Map.of(
                DamageTypeTags.IS_FALL, List.of(registry.getHolderOrThrow(DamageTypes.FALL), registry.getHolderOrThrow(DamageTypes.STALAGMITE)),
                DamageTypeTags.IS_EXPLOSION, List.of(registry.getHolderOrThrow(DamageTypes.EXPLOSION), registry.getHolderOrThrow(DamageTypes.PLAYER_EXPLOSION),
                        registry.getHolderOrThrow(DamageTypes.FIREWORKS), registry.getHolderOrThrow(DamageTypes.BAD_RESPAWN_POINT))));
        return registry;
    }

    /** Every data/<namespace>/damage_type/*.json in the class path's folders: its message_id and exhaustion. */
    private static void fromDataPacks(MappedRegistry<DamageType> registry) {
        try {
            for (URL url : Collections.list(DamageSources.class.getClassLoader().getResources("data"))) {
                if (!url.getProtocol().equals("file")) continue;
                Path data = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        Path rel = data.relativize(file);
                        if (rel.getNameCount() != 3 || !rel.getName(1).toString().equals("damage_type")) continue;
                        String name = rel.getName(2).toString();
                        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE,
                                ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), name.substring(0, name.length() - 5)));
                        // A file for a key registered above is ignored, whereas in the game a data
                        // pack can replace a vanilla damage type.
                        if (registry.containsKey(key.location())) continue;
                        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                        registry.register(key, new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()),
                                RegistrationInfo.BUILT_IN);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Couldn't read the damage types of the data packs", e);
        }
    }

    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return damageTypes.getHolderOrThrow(key);
    }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) { return new DamageSource(holder(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) { return new DamageSource(holder(key), direct, causing); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
}
