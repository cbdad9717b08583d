// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A moving structure of blocks; none are ever assembled here. */
public abstract class AbstractContraptionEntity extends Entity {
    public AbstractContraptionEntity(EntityType<?> type, Level level) { super(type, level); }
}
