// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.api.equipment.goggles;

import java.util.List;

import net.minecraft.network.chat.Component;

/** A block entity that adds lines to the tooltip shown while looking at it with goggles. */
public interface IHaveGoggleInformation {
    /** Returns true when lines were added. */
    default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) { return false; }
}
