/*
 * Registers four block entity types on the shared registrate, each bound to its block from
 * ModBlocks and given a renderer. The portal emitter and controller use their own renderers. The
 * sub-ether barrier and veil pair a rotating-shaft visual with Create's ShaftRenderer. Entries are
 * created by static initializers when the class loads, which the empty register() exists to
 * trigger. ModBlocks is loaded at that point too, because validBlocks reads its fields.
 */
package com.stone.createinterdimensional.registry;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.ShaftRenderer;
import com.simibubi.create.content.kinetics.base.SingleAxisRotatingVisual;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.GateControllerRenderer;
import com.stone.createinterdimensional.client.PortalEmitterRenderer;
import com.stone.createinterdimensional.content.barrier.SubEtherBarrierBlockEntity;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity;
import com.stone.createinterdimensional.content.gate.PortalEmitterBlockEntity;
import com.stone.createinterdimensional.content.veil.SubEtherVeilBlockEntity;
import com.tterrag.registrate.util.entry.BlockEntityEntry;

public class ModBlockEntities {
    private static final CreateRegistrate REGISTRATE = CreateInterdimensional.registrate();

    /**
     * Renderers are given as suppliers, so the renderer class is only reached when the supplier is
     * called during renderer setup.
     */
    public static final BlockEntityEntry<PortalEmitterBlockEntity> PORTAL_EMITTER = REGISTRATE
            .blockEntity("portal_emitter", PortalEmitterBlockEntity::new)
            .validBlocks(ModBlocks.PORTAL_EMITTER)
            .renderer(() -> PortalEmitterRenderer::new)
            .register();

    public static final BlockEntityEntry<PortalControllerBlockEntity> PORTAL_CONTROLLER = REGISTRATE
            .blockEntity("portal_controller", PortalControllerBlockEntity::new)
            .validBlocks(ModBlocks.PORTAL_CONTROLLER)
            .renderer(() -> GateControllerRenderer::new)
            .register();

    // Kinetic block entity drawn with the standard rotating-shaft visual.
    public static final BlockEntityEntry<SubEtherBarrierBlockEntity> SUB_ETHER_BARRIER = REGISTRATE
            .blockEntity("sub_ether_barrier", SubEtherBarrierBlockEntity::new)
            .visual(() -> (ctx, be, pt) -> SingleAxisRotatingVisual.shaft(ctx, (KineticBlockEntity) be, pt), false)
            .validBlocks(ModBlocks.SUB_ETHER_BARRIER)
            .renderer(() -> ctx -> new ShaftRenderer(ctx))
            .register();

    // Kinetic block entity drawn with the standard rotating-shaft visual.
    public static final BlockEntityEntry<SubEtherVeilBlockEntity> SUB_ETHER_VEIL = REGISTRATE
            .blockEntity("sub_ether_veil", SubEtherVeilBlockEntity::new)
            .visual(() -> (ctx, be, pt) -> SingleAxisRotatingVisual.shaft(ctx, (KineticBlockEntity) be, pt), false)
            .validBlocks(ModBlocks.SUB_ETHER_VEIL)
            .renderer(() -> ctx -> new ShaftRenderer(ctx))
            .register();

    /**
     * Empty on purpose: calling it from setup forces this class to load and run the registrations
     * above.
     */
    public static void register() {}
}
