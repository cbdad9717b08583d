// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.foundation;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/** A registered Ponder tag and the components put in it. */
public class PonderTag {
    public final ResourceLocation id;
    public String title = "", description = "";
    @Nullable public ItemLike icon, mainItem;
    public boolean inIndex;
    public final Set<ResourceLocation> components = new LinkedHashSet<>();

    public PonderTag(ResourceLocation id) { this.id = id; }
}
