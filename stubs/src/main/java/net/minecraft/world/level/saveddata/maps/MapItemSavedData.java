// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.saveddata.maps;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;

/** A map's markers by id (the mod's mixin filters addDecoration); nothing is drawn. */
public class MapItemSavedData extends SavedData {
    public record Decoration(Holder<MapDecorationType> type, double x, double z, double rotation, @Nullable Component name) {}

    public final Map<String, Decoration> decorations = new LinkedHashMap<>();

    private void addDecoration(Holder<MapDecorationType> type, @Nullable LevelAccessor level, String id, double x, double z, double rotation, @Nullable Component name) {
        decorations.put(id, new Decoration(type, x, z, rotation, name));
        setDirty();
    }
    public void removeDecoration(String id) { if (decorations.remove(id) != null) setDirty(); }

    /**
     * Writes nothing; Minecraft stores the map's centre, scale, colours and banners.
     */
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) { return tag; }
}
