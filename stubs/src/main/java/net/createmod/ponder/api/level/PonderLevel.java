// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/** A scene's own small world (client side), separate from the game's levels. */
public class PonderLevel extends Level {
    public PonderLevel() {
        super(Level.OVERWORLD, new DimensionType(true, false, false, true, 1.0, -64, 384, 384, ResourceLocation.withDefaultNamespace("overworld")),
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY), true);
    }
}
