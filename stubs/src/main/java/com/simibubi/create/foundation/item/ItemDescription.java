// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.foundation.item;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** The lines an item's lang entries "<item key>.tooltip.summary" and ".tooltip.condition1/behaviour1"... give. */
public record ItemDescription(List<Component> lines) {

    /**
     * In this stub the palette is ignored and every line gets a fixed gray or gold style, unlike
     * Create, which colours the text by the palette and wraps it to tooltip width.
     */
    public static ItemDescription create(Item item, FontHelper.Palette palette) {
        Language lang = Language.getInstance();
        String key = item.getDescriptionId() + ".tooltip";
        List<Component> lines = new ArrayList<>();
        if (lang.has(key + ".summary")) lines.add(Component.literal(lang.getOrDefault(key + ".summary")).withStyle(ChatFormatting.GRAY));
        for (int i = 1; lang.has(key + ".condition" + i); i++) {
            lines.add(Component.literal(lang.getOrDefault(key + ".condition" + i)).withStyle(ChatFormatting.GRAY));
            if (lang.has(key + ".behaviour" + i))
                lines.add(Component.literal(" " + lang.getOrDefault(key + ".behaviour" + i)).withStyle(ChatFormatting.GOLD));
        }
        return new ItemDescription(List.copyOf(lines));
    }

    /** Adds the item's description under the tooltip's first line. */
    public static class Modifier implements TooltipModifier {
        protected final Item item;
        protected final FontHelper.Palette palette;
        protected ItemDescription description;

        public Modifier(Item item, FontHelper.Palette palette) {
            this.item = item;
            this.palette = palette;
        }

        @Override
        public void modify(ItemTooltipEvent context) {
            if (description == null) description = create(item, palette);
            List<Component> tooltip = context.getToolTip();
            // In this stub every line is always added, unlike Create, which shows a hint to hold
            // Shift and gives the full description only while Shift is held.
            tooltip.addAll(Math.min(1, tooltip.size()), description.lines());
        }
    }
}
