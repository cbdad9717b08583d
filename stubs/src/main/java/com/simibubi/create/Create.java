// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.TorquePropagator;
import com.simibubi.create.foundation.data.CreateRegistrate;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

/** Create as a mod: the start-up constructs it like any @Mod so its blocks and items register. */
@Mod(Create.ID)
public class Create {
    public static final String ID = "create";
    public static final CreateRegistrate REGISTRATE = CreateRegistrate.create(ID);
    public static final TorquePropagator TORQUE_PROPAGATOR = new TorquePropagator();

    /**
     * Unlike Create, nothing but blocks and items is set up here.
     */
    public Create(IEventBus modEventBus, ModContainer modContainer) {
        REGISTRATE.registerEventListeners(modEventBus);
        AllBlocks.register();
        AllItems.register();
    }

    public static ResourceLocation asResource(String path) { return ResourceLocation.fromNamespaceAndPath(ID, path); }
}
