/*
 * Registers the client command that plays pit previews on the block the player looks at. There is
 * one branch per direction and fluid colour, each with an optional replay step, plus a clear
 * branch. Each play branch calls play, which traces the player's look, hands the spot and facing
 * to PitClient.addPreview and reports the outcome in chat through message. The clear branch
 * reports how many previews PitClient dropped.
 */
package com.stone.createinterdimensional.client.pit;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.stone.createinterdimensional.client.PortalRenderer;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.registry.ModLang;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * {@code /pitfx} — plays a pit preview, up or down, in any fluid colour, once or on replay, and clears
 * them. Previews are synthetic and the cap is in {@link PitClient}.
 */
public final class PitFxCommand {
    private PitFxCommand() {
    }

    /** How far the player's look is traced for a surface. */
    private static final double REACH = 128.0;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterClientCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("pitfx")
                .requires(s -> s.hasPermission(2));

        // Each lambda captures this iteration's down and fluid, so every branch keeps its own
        // values.
        for (boolean down : new boolean[] {true, false}) {
            LiteralArgumentBuilder<CommandSourceStack> way = Commands.literal(down ? "down" : "up");
            for (PortalFluid fluid : PortalFluid.values()) {
                way.then(Commands.literal(PortalRenderer.colorName(fluid))
                        .executes(c -> play(down, fluid, false))
                        .then(Commands.literal("replay").executes(c -> play(down, fluid, true))));
            }
            root.then(way);
        }

        root.then(Commands.literal("clear").executes(c -> {
            int n = PitClient.clearPreviews();
            message((n > 0 ? ModLang.PITFX_CLEARED.get(n) : ModLang.PITFX_NOTHING.get()).withStyle(ChatFormatting.GRAY));
            // The command result is the number of previews removed, 0 when there were none.
            return n;
        }));

        event.getDispatcher().register(root);
    }

    private static int play(boolean down, PortalFluid fluid, boolean replay) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return 0;

        // Fluids are not hit (false), so the trace passes through water or lava to the block
        // behind it.
        HitResult hit = mc.player.pick(REACH, 1.0f, false);
        // A miss still comes back as a BlockHitResult, only with type MISS, so the instanceof test
        // alone is not enough.
        if (!(hit instanceof BlockHitResult block) || hit.getType() != HitResult.Type.BLOCK) {
            // No block in reach to place the preview on.
            message(ModLang.PITFX_NO_TARGET.get().withStyle(ChatFormatting.RED));
            return 0;
        }

        // The preview sits in the block space in front of the hit face, centred: looking at the
        // top of the block at (0,64,0) gives (0.5,65.5,0.5).
        PitClient.addPreview(mc.level, block.getBlockPos().relative(block.getDirection()).getCenter(),
                down, fluid, replay, mc.player.getDirection());
        message(ModLang.PITFX_PLAYING.get(down ? "down" : "up",
                PortalRenderer.colorName(fluid),
                replay ? ModLang.PITFX_REPLAY.get() : Component.empty())
                .withStyle(ChatFormatting.GRAY));
        return 1;
    }

    private static void message(Component text) {
        Minecraft mc = Minecraft.getInstance();
        // With no player the message is dropped.
        if (mc.player != null) mc.player.displayClientMessage(text, false);
    }
}
