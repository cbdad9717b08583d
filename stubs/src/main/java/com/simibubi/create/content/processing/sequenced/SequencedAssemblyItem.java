// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.processing.sequenced;

import net.minecraft.world.item.Item;

/** The half-made item carried between the steps of a sequenced assembly. */
public class SequencedAssemblyItem extends Item {
    public SequencedAssemblyItem(Properties properties) { super(properties.stacksTo(1)); }
}
