// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.element;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** An entity shown in a scene; null when the scene has no level to make it in. */
public class EntityElement implements PonderElement {
    @Nullable private final Entity entity;
    private boolean visible = true;

    public EntityElement(@Nullable Entity entity) { this.entity = entity; }

    @Nullable public Entity getEntity() { return entity; }
    @Override public boolean isVisible() { return visible; }
    @Override public void setVisible(boolean visible) { this.visible = visible; }
}
