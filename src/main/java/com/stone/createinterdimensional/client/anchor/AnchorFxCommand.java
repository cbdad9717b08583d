/*
 * Registers a client command tree that starts or stops a local anchor field preview. The play
 * branch is built once per colour and per site, so each leaf's lambda already holds its colour and
 * origin/destination flag, and the rpm argument is optional with a default of 64. Running play
 * aims a ray from the player, centres the preview on the block next to the hit face and hands it
 * to AnchorFieldClient.startPreview. Stop reports whether a preview was actually running.
 */
package com.stone.createinterdimensional.client.anchor;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.registry.ModLang;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * Client command: {@code /anchorfx play <radius> <color> <origin|destination> [rpm]}
 * previews an anchor field on the block face the player is looking at;
 * {@code /anchorfx stop} ends the preview.
 */
public final class AnchorFxCommand {

    /**
     * Pick distance in blocks; anything farther counts as no target.
     */
    private static final double REACH = 128.0;

    private AnchorFxCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterClientCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("anchorfx")
                .requires(s -> s.hasPermission(2));

        RequiredArgumentBuilder<CommandSourceStack, Integer> radius = Commands.argument(
                "radius", IntegerArgumentType.integer(1, 32));
        // Each fluid gets its own colour literal under the radius argument, with origin and
        // destination literals beneath it.
        for (PortalFluid c : PortalFluid.values()) {
            LiteralArgumentBuilder<CommandSourceStack> color = Commands.literal(AnchorRenderTypes.colorName(c));
            // Loop variables are effectively final, so each executes lambda captures its own
            // colour and site.
            for (boolean destination : new boolean[]{false, true}) {
                ArgumentBuilder<CommandSourceStack, ?> site = Commands
                        .literal(destination ? "destination" : "origin")
                        .executes(ctx -> play(ctx, c, destination, 64))
                        .then(Commands.argument("rpm", IntegerArgumentType.integer(1, 256))
                                .executes(ctx -> play(ctx, c, destination,
                                        IntegerArgumentType.getInteger(ctx, "rpm"))));
                color.then(site);
            }
            radius.then(color);
        }

        root.then(Commands.literal("play").then(radius));
        root.then(Commands.literal("stop").executes(ctx -> {
            boolean was = AnchorFieldClient.stopPreview();
            message((was ? ModLang.ANCHORFX_STOPPED : ModLang.ANCHORFX_NOTHING)
                    .get().withStyle(ChatFormatting.GRAY));
            // Returns 0 when nothing was running, so the command's result shows whether a preview
            // was stopped.
            return was ? 1 : 0;
        }));

        event.getDispatcher().register(root);
    }

    private static int play(
            CommandContext<CommandSourceStack> ctx,
            PortalFluid c,
            boolean destination,
            int rpm
    ) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        HitResult hit = mc.player.pick(REACH, 1f, false);
        // The type check rejects miss results, which can still be BlockHitResult instances.
        if (!(hit instanceof BlockHitResult bhr) || hit.getType() != HitResult.Type.BLOCK) {
            message(ModLang.ANCHORFX_NO_TARGET.get().withStyle(ChatFormatting.RED));
            return 0;
        }
        // Looking at the top face of block (0,64,0) gives the block (0,65,0) and a centre of
        // (0.5,65.5,0.5).
        Vec3 centre = bhr.getBlockPos().relative(bhr.getDirection()).getCenter();
        int r = IntegerArgumentType.getInteger(ctx, "radius");
        AnchorFieldClient.startPreview(centre, r, c, destination, rpm);
        message(ModLang.ANCHORFX_PLAYING.get(r, AnchorRenderTypes.colorName(c),
                destination ? "destination" : "origin", rpm).withStyle(ChatFormatting.GRAY));
        return 1;
    }

    private static void message(Component text) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player the message is silently dropped.
        if (mc.player != null) mc.player.displayClientMessage(text, false);
    }
}
