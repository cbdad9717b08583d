/*
 * Registers the mod's items: crafting ingredients, the portal vials, the three portal guns and an
 * optional dev tool. The static fields are created in the order they are written when the class
 * loads, and calling the empty register() triggers that loading. The vials and guns turn off
 * generated models through an empty model callback. The guns share one helper that gives all three
 * the same properties and the portal-gun tag.
 */
package com.stone.createinterdimensional.registry;

import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.dev.DevWorkspace;
import com.stone.createinterdimensional.dev.PonderDirectorItem;
import com.tterrag.registrate.util.entry.ItemEntry;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class ModItems {

    private static final CreateRegistrate REGISTRATE = CreateInterdimensional.registrate();

    public static final ItemEntry<Item> WARP_DUST = ingredient("warp_dust");

    /**
     * Uses Create's SequencedAssemblyItem, the partly finished item that Create's sequenced
     * assembly passes between steps.
     */
    public static final ItemEntry<SequencedAssemblyItem> INCOMPLETE_ENDER_CATALYST = REGISTRATE
        .item("incomplete_ender_catalyst", SequencedAssemblyItem::new)
        .register();

    public static final ItemEntry<Item> ENDER_CATALYST = ingredient("ender_catalyst");

    /**
     * The empty vial is given a null fluid, which is how it differs from the filled vials below.
     * It stacks to 16, while every filled vial stacks to 1.
     */
    public static final ItemEntry<PortalVialItem> EMPTY_PORTAL_VIAL = REGISTRATE
        .item("empty_portal_vial", p -> new PortalVialItem(p, null))
        .properties(p -> p.stacksTo(16))
        // No generated model.
        .model((ctx, prov) -> {})
        .register();

    /**
     * Each filled vial is bound to one PortalFluid tier through its constructor argument.
     */
    public static final ItemEntry<PortalVialItem> INTRADIMENSIONAL_PORTAL_VIAL = REGISTRATE
        .item("intradimensional_portal_vial", p -> new PortalVialItem(p, PortalFluid.INTRADIMENSIONAL))
        .properties(p -> p.stacksTo(1))
        .model((ctx, prov) -> {})
        .register();

    public static final ItemEntry<PortalVialItem> INTERDIMENSIONAL_PORTAL_VIAL = REGISTRATE
        .item("interdimensional_portal_vial", p -> new PortalVialItem(p, PortalFluid.INTERDIMENSIONAL))
        .properties(p -> p.stacksTo(1))
        .model((ctx, prov) -> {})
        .register();

    /**
     * Same as the other filled vials, but with EPIC rarity added.
     */
    public static final ItemEntry<PortalVialItem> CREATIVE_PORTAL_VIAL = REGISTRATE
        .item("creative_portal_vial", p -> new PortalVialItem(p, PortalFluid.CREATIVE))
        .properties(p -> p.stacksTo(1).rarity(Rarity.EPIC))
        .model((ctx, prov) -> {})
        .register();

    /**
     * The portal-gun family. All three are the same {@link PortalGunItem} and carry the
     * {@link ModTags#PORTAL_GUNS} tag.
     */
    public static final ItemEntry<PortalGunItem> PORTAL_GUN = gun("portal_gun", "Portal Gun: Brass Siphon");

    public static final ItemEntry<PortalGunItem> PORTAL_GUN_CROSSBOW_COUPLER =
        gun("portal_gun_crossbow_coupler", "Portal Gun: Crossbow Coupler");

    public static final ItemEntry<PortalGunItem> PORTAL_GUN_POCKET_CONDENSER =
        gun("portal_gun_pocket_condenser", "Portal Gun: Pocket Condenser");

    /** Every portal-gun entry. */
    public static List<ItemEntry<PortalGunItem>> guns() {
        // List.of gives a fixed, unchangeable list in this order. Callers cannot add to it, and a
        // new gun field has to be added here by hand.
        return List.of(PORTAL_GUN, PORTAL_GUN_CROSSBOW_COUPLER, PORTAL_GUN_POCKET_CONDENSER);
    }

    /**
     * Dev-only tool; only registered when {@link DevWorkspace#toolsEnabled()} is true,
     * otherwise null.
     */
    @Nullable
    public static final ItemEntry<PonderDirectorItem> PONDER_DIRECTOR = DevWorkspace.toolsEnabled()
        ? REGISTRATE.item("ponder_director", PonderDirectorItem::new)
            .properties(p -> p.stacksTo(1))
            .register()
        : null;

    /**
     * The id becomes the registry name, and lang() sets the English display name, for example
     * "Portal Gun: Crossbow Coupler". Each gun stacks to 1, has UNCOMMON rarity and joins
     * ModTags.PORTAL_GUNS.
     */
    private static ItemEntry<PortalGunItem> gun(String id, String name) {
        return REGISTRATE.item(id, PortalGunItem::new)
            .properties(p -> p.stacksTo(1).rarity(Rarity.UNCOMMON))
            // No generated model.
            .model((ctx, prov) -> {})
            .tag(ModTags.PORTAL_GUNS)
            .lang(name)
            .register();
    }

    private static ItemEntry<Item> ingredient(String name) {
        // A plain Item with default properties and the registrate's default model.
        return REGISTRATE.item(name, Item::new).register();
    }

    /** Class-loading trigger. */
    public static void register() {
    }

}
