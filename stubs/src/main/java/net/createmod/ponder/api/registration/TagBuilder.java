// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.registration;

import net.minecraft.world.level.ItemLike;

public interface TagBuilder {
    TagBuilder title(String title);
    TagBuilder description(String description);
    TagBuilder addToIndex();
    TagBuilder item(ItemLike item, boolean useAsIcon, boolean useAsMainItem);
    void register();
}
