/*
 * Sets the client's current screen to a new BarrierScreen for the given block position, so it can
 * run only on the client.
 */
package com.stone.createinterdimensional.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Client-only opener for the barrier screen. */
public final class BarrierClient {

    private BarrierClient() {}

    public static void openScreen(BlockPos pos) {
        Minecraft.getInstance().setScreen(new BarrierScreen(pos));
    }
}
