/*
 * Names and registers the standalone part models for each gun in GUNS, and maps items to them.
 * register runs in the additional-model event so the models exist when GunItemRenderer asks for
 * them through of. of builds a Parts lazily by matching the item's registry path against GUNS,
 * then caches it per item. vial reads the fluid cavity from a JSON resource on first request and
 * caches the result, including null for a missing or malformed file, so each gun is read and
 * warned about once until register clears the cache.
 */
package com.stone.createinterdimensional.client.gun;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stone.createinterdimensional.CreateInterdimensional;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.event.ModelEvent;

public final class GunModels {

    /** The guns drawn from separate part models. */
    public static final String[] GUNS = {
        "portal_gun",
        "portal_gun_crossbow_coupler",
        "portal_gun_pocket_condenser",
    };

    /**
     * Model names for one gun's seven parts, plus its registry path, which vial uses to find the
     * cavity file.
     */
    public record Parts(
        ModelResourceLocation body,
        ModelResourceLocation vialSolid,
        ModelResourceLocation vialGlass,
        ModelResourceLocation glow,
        ModelResourceLocation green, ModelResourceLocation yellow, ModelResourceLocation red,
        // The gun's registry path
        String id
    ) { }

    /** The vial cavity in block units, plus the vial's axis. */
    public record VialBox(float x0, float y0, float z0, float x1, float y1, float z1, char axis) {
    }

    /**
     * Holds only successful lookups; items that are not guns are resolved again on every call.
     */
    private static final Map<Item, Parts> PARTS = new HashMap<>();
    /**
     * May map a gun to null; vial uses containsKey so a cached failure is not retried.
     */
    private static final Map<String, VialBox> VIALS = new HashMap<>();

    private GunModels() {
    }

    /**
     * Id "portal_gun" with part "body" gives item/gun/portal_gun_body in the mod's namespace.
     */
    private static ModelResourceLocation model(String id, String part) {
        return ModelResourceLocation.standalone(
            CreateInterdimensional.asResource("item/gun/" + id + "_" + part));
    }

    private static Parts parts(String id) {
        // Every gun gets all seven parts, with the stripes named light_green, light_yellow and
        // light_red.
        return new Parts(
            model(id, "body"),
            model(id, "vial_solid"),
            model(id, "vial_glass"),
            model(id, "glow"),
            model(id, "light_green"),
            model(id, "light_yellow"),
            model(id, "light_red"),
            id
        );
    }

    public static void register(ModelEvent.RegisterAdditional event) {
        // Emptied so a resource reload reads the vial JSON again; PARTS keeps only model names,
        // which don't change.
        VIALS.clear();
        for (String id : GUNS) {
            Parts part = parts(id);
            event.register(part.body());
            event.register(part.vialSolid());
            event.register(part.vialGlass());
            event.register(part.glow());
            event.register(part.green());
            event.register(part.yellow());
            event.register(part.red());
        }
        // The shared vial models are registered once, apart from the per-gun parts.
        event.register(VIAL_SOLID);
        event.register(VIAL_GLASS);
        CouplerClaw.register(event);
    }

    /** Standalone vial models. */
    public static final ModelResourceLocation VIAL_SOLID =
        ModelResourceLocation.standalone(CreateInterdimensional.asResource("item/vial/portal_vial_solid"));
    public static final ModelResourceLocation VIAL_GLASS =
        ModelResourceLocation.standalone(CreateInterdimensional.asResource("item/vial/portal_vial_glass"));
    public static final String VIAL = "portal_vial";

    public static @Nullable Parts of(Item item) {
        Parts cached = PARTS.get(item);
        if (cached != null) return cached;

        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        Parts built = null;
        // The item's registry path must equal one of the GUNS entries exactly.
        for (String id : GUNS) if (id.equals(path)) built = parts(id);
        if (built == null) return null;

        PARTS.put(item, built);
        return built;
    }

    /** The fluid cavity of a gun's vial, read from gun_vials/<gun>.json and cached. */
    public static @Nullable VialBox vial(String gun) {
        // A cached null is returned as-is, so a broken file is not reopened.
        if (VIALS.containsKey(gun)) return VIALS.get(gun);

        VialBox box = null;
        try (Reader reader = Minecraft.getInstance().getResourceManager()
            .openAsReader(CreateInterdimensional.asResource("gun_vials/" + gun + ".json"))) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject interior = json.getAsJsonObject("vial_interior");
            JsonArray from = interior.getAsJsonArray("from");
            JsonArray to = interior.getAsJsonArray("to");

            // JSON coordinates are in sixteenths of a block: from [6, 2, 7] becomes (0.375, 0.125,
            // 0.4375).
            float sixteenth = 1.0F / 16.0F;
            box = new VialBox(
                from.get(0).getAsFloat() * sixteenth, from.get(1).getAsFloat() * sixteenth, from.get(2).getAsFloat() * sixteenth,
                to.get(0).getAsFloat() * sixteenth, to.get(1).getAsFloat() * sixteenth, to.get(2).getAsFloat() * sixteenth,
                json.get("vial_axis").getAsString().charAt(0)
            );
        } catch (Exception exception) {
            // A missing file, missing key, short array or bad value all end here and leave box
            // null.
            CreateInterdimensional.LOGGER.warn("No vial box for {}", gun, exception);
        }
        // Stored even when null, so the failure and its warning happen only once per gun.
        VIALS.put(gun, box);
        return box;
    }
}
