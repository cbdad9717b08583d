// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.entity;

import net.minecraft.world.entity.Entity;

public interface EntityInLevelCallback {
    EntityInLevelCallback NULL = new EntityInLevelCallback() {
        @Override public void onMove() {}
        @Override public void onRemove(Entity.RemovalReason reason) {}
    };
    void onMove();
    void onRemove(Entity.RemovalReason reason);
}
