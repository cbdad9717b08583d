// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.entity;

import java.util.UUID;
import javax.annotation.Nullable;

public interface LevelEntityGetter<T> {
    @Nullable T get(int id);
    @Nullable T get(UUID uuid);
    Iterable<T> getAll();
}
