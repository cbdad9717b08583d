/*
 * Entry point of the mod: the constructor wires the shared Registrate to the mod event bus, calls
 * each registry holder's register method, and registers the server and client config specs. It
 * then adds mod-bus listeners for capabilities, networking and data generation, and registers the
 * classes whose static handlers react to game events on the NeoForge bus. The director handlers
 * are registered only when the dev tools are enabled, and client event wiring only in the client
 * distribution. registerCapabilities exposes the vials, the portal emitter and the anchor tank as
 * fluid handlers.
 */
package com.stone.createinterdimensional;

import com.mojang.logging.LogUtils;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.simibubi.create.foundation.item.ItemDescription;
import com.stone.createinterdimensional.client.PortalClientEvents;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.anchor.AnchorMoves;
import com.stone.createinterdimensional.content.anchor.AnchorTankBlockEntity;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry;
import com.stone.createinterdimensional.content.condensing.CondensingManager;
import com.stone.createinterdimensional.content.gate.GatePassage;
import com.stone.createinterdimensional.content.gate.PitPassage;
import com.stone.createinterdimensional.content.gate.PublicGates;
import com.stone.createinterdimensional.content.gun.PortalGunDeploying;
import com.stone.createinterdimensional.content.gun.TestingSliderCommand;
import com.stone.createinterdimensional.content.portal.PortalManager;
import com.stone.createinterdimensional.content.veil.VeilCommands;
import com.stone.createinterdimensional.content.veil.Veiling;
import com.stone.createinterdimensional.content.vial.VialFluidHandler;
import com.stone.createinterdimensional.data.ModDatagen;
import com.stone.createinterdimensional.dev.DevWorkspace;
import com.stone.createinterdimensional.dev.DirectorServer;
import com.stone.createinterdimensional.network.ModNetwork;
import com.stone.createinterdimensional.registry.ModAnchor;
import com.stone.createinterdimensional.registry.ModBlockEntities;
import com.stone.createinterdimensional.registry.ModBlocks;
import com.stone.createinterdimensional.registry.ModCreativeTabs;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModEntities;
import com.stone.createinterdimensional.registry.ModFluids;
import com.stone.createinterdimensional.registry.ModItems;
import com.stone.createinterdimensional.registry.ModLang;
import com.stone.createinterdimensional.registry.ModParticles;
import com.stone.createinterdimensional.registry.ModSounds;
import com.stone.createinterdimensional.registry.ModTags;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

import org.slf4j.Logger;

/**
 * The annotation value ties this class to the mod id, so the loader constructs it with the mod's
 * event bus and container.
 */
@Mod(CreateInterdimensional.ID)
public class CreateInterdimensional {

    /**
     * Namespace for every resource location built by asResource and for the registrate.
     */
    public static final String ID = "create_interdimensional";
    public static final String NAME = "Create: Interdimensional Travel";
    /**
     * Shared logger for the whole mod.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Built once when the class loads and handed out through registrate(); items built through it
     * get tooltips styled with Create's standard palette.
     */
    private static final CreateRegistrate REGISTRATE = CreateRegistrate.create(ID)
            .setTooltipModifierFactory(item -> new ItemDescription.Modifier(item, FontHelper.Palette.STANDARD_CREATE));

    /**
     * Runs once at mod construction; everything here only queues registrations and listeners for
     * events that fire later.
     */
    public CreateInterdimensional(IEventBus modEventBus, ModContainer modContainer) {
        // Hooks the registrate's own registration listeners onto the mod bus so entries declared
        // through it get registered.
        REGISTRATE.registerEventListeners(modEventBus);

        ModCreativeTabs.register();
        ModFluids.register();
        ModItems.register();
        ModBlocks.register();
        ModBlockEntities.register();
        ModAnchor.register();
        ModEntities.register();
        ModLang.register();
        ModTags.register();
        // These three receive the mod event bus directly, unlike the calls above.
        ModDataComponents.register(modEventBus);
        ModSounds.register(modEventBus);
        ModParticles.register(modEventBus);

        // The server spec is a per-world config type and the client spec stays on the client.
        modContainer.registerConfig(ModConfig.Type.SERVER, ModConfigs.SERVER_SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfigs.SPEC);

        // RegisterCapabilitiesEvent fires on the mod bus, so the handler is added there rather
        // than on the game bus.
        modEventBus.addListener(CreateInterdimensional::registerCapabilities);
        modEventBus.addListener(ModNetwork::register);
        // Data providers run at the lowest priority, after other listeners.
        modEventBus.addListener(EventPriority.LOWEST, ModDatagen::gatherData);

        // Registering a class rather than an instance subscribes its static event handler methods.
        NeoForge.EVENT_BUS.register(PortalGunDeploying.class);
        NeoForge.EVENT_BUS.register(PortalManager.class);
        NeoForge.EVENT_BUS.register(CondensingManager.class);
        NeoForge.EVENT_BUS.register(GatePassage.class);
        NeoForge.EVENT_BUS.register(PitPassage.class);
        NeoForge.EVENT_BUS.register(TestingSliderCommand.class);
        NeoForge.EVENT_BUS.register(PublicGates.class);
        NeoForge.EVENT_BUS.register(BarrierRegistry.class);
        NeoForge.EVENT_BUS.register(Veiling.class);
        NeoForge.EVENT_BUS.register(VeilCommands.class);
        NeoForge.EVENT_BUS.register(AnchorMoves.class);
        // Checked only here at construction, so the director handlers are either present for the
        // whole session or absent.
        if (DevWorkspace.toolsEnabled()) NeoForge.EVENT_BUS.register(DirectorServer.class);

        // Client event wiring is reached only when running in the client distribution, so a
        // dedicated server never calls into the client package from here.
        if (FMLEnvironment.dist.isClient()) PortalClientEvents.register(modEventBus);
    }

    /** Expose the vial as a fluid item, and the emitter and the anchor tank as fluid blocks, to other mods. */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // A new VialFluidHandler wraps each queried stack; the empty, intradimensional and
        // interdimensional vials all share this one factory.
        event.registerItem(Capabilities.FluidHandler.ITEM,
                (stack, ctx) -> new VialFluidHandler(stack),
                ModItems.EMPTY_PORTAL_VIAL.get(), ModItems.INTRADIMENSIONAL_PORTAL_VIAL.get(), ModItems.INTERDIMENSIONAL_PORTAL_VIAL.get());
        // The side is ignored, so every face reaches the same handler.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.PORTAL_EMITTER.get(),
                (be, side) -> be.getFluidHandler());
        // Uses a method reference to the helper below, which, like the emitter lambda, ignores the
        // side.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModAnchor.ANCHOR_TANK_BE.get(),
                CreateInterdimensional::anchorFluidHandler);
    }

    /**
     * Accessor for the single shared registrate instance.
     */
    public static CreateRegistrate registrate() {
        return REGISTRATE;
    }

    /**
     * Builds an id in this mod's namespace, e.g. "portal" becomes create_interdimensional:portal.
     */
    public static ResourceLocation asResource(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    /** Anchor tank block entity as a fluid block, on every side. */
    private static IFluidHandler anchorFluidHandler(AnchorTankBlockEntity be, Direction side) {
        // The side argument is unused, so every face gets the block entity's same handler.
        return be.getFluidHandler();
    }
}
