package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.content.gate.GateStatus;
import com.stone.createinterdimensional.content.gate.PortalControllerBlockEntity;

import javax.annotation.Nullable;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The gate interface on the client.
 */
public final class GateClient {

    /**
     * How long a controller stays outlined once highlighted
     */
    private static final long HIGHLIGHT_MS = 10000;

    /**
     * Red outlines missing blocks, orange blocked ones.
     */
    private static final int MISSING_COLOR = 0xFF4040;
    private static final int BLOCKED_COLOR = 0xFFA030;

    @Nullable
    private static BlockPos highlightController;
    private static long highlightUntil;

    private GateClient() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.register(GateClient.class);
    }

    /**
     * Opens the controller screen and outlines the gate's missing and blocked blocks.
     */
    public static void openScreen(BlockPos controller) {
        highlight(controller);
        Minecraft.getInstance().setScreen(new GateControllerScreen(controller));
    }

    /**
     * Replaces any previous outline, no matter what triggered it.
     */
    public static void highlight(BlockPos controller) {
        highlightController = controller;
        // Timed by wall clock, so it expires in 10 seconds however fast the game ticks.
        highlightUntil = Util.getMillis() + HIGHLIGHT_MS;
    }

    /**
     * Outlines the highlighted controller's missing and blocked blocks until the highlight
     * expires or the controller is gone.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (highlightController == null || mc.level == null)
            return;

        // Dropped once expired or once the block is no longer a controller, such as when it is
        // broken or unloaded.
        if (Util.getMillis() > highlightUntil
                || !(mc.level.getBlockEntity(highlightController) instanceof PortalControllerBlockEntity controller)) {
            highlightController = null;
            return;
        }

        // Status is read every tick, so outlines follow blocks being placed or cleared.
        GateStatus status = controller.getStatus();
        for (BlockPos pos : status.missing()) {
            // Each key includes the packed position, so a box shown again keeps its existing
            // outline instead of adding one.
            Outliner.getInstance()
                    .showAABB("create_interdimensional_gate_missing_" + pos.asLong(), new AABB(pos))
                    .colored(MISSING_COLOR)
                    .lineWidth(1 / 16.0f);
        }
        for (BlockPos pos : status.blocked()) {
            Outliner.getInstance()
                    .showAABB("create_interdimensional_gate_blocked_" + pos.asLong(), new AABB(pos))
                    .colored(BLOCKED_COLOR)
                    .lineWidth(1 / 16.0f);
        }
    }
}
