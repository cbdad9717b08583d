package com.stone.createinterdimensional.content.veil;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.stone.createinterdimensional.registry.ModLang;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Commands for the visitor flag and the veil trust list.
 *
 * <pre>
 *   /cit veil status                 show whether you are veiled
 *   /cit veil visitor on|off          operator: set your visitor flag
 *   /cit veil trust <name>            add a player to a Sub-Ether Veil's trust list
 *   /cit veil untrust <name>          remove a player from that veil
 * </pre>
 *
 * Trust/untrust act on the Sub-Ether Veil the player is looking at, or else on
 * the nearest veil the player owns.
 */
public final class VeilCommands {

    private VeilCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("cit")
                .then(Commands.literal("veil")
                        .then(Commands.literal("status")
                                .executes(VeilCommands::status))
                        .then(Commands.literal("visitor")
                                .requires(s -> s.hasPermission(2))
                                .then(Commands.literal("on").executes(c -> visitor(c, true)))
                                .then(Commands.literal("off").executes(c -> visitor(c, false))))
                        .then(Commands.literal("trust")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(c -> trust(c, true))))
                        .then(Commands.literal("untrust")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(c -> trust(c, false))))
                ));
    }

    private static int status(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Fails for non-player sources such as the console.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        boolean on = Veiling.isVeiled(player);
        ctx.getSource().sendSuccess(() -> (on ? ModLang.VEIL_VEILED_YES : ModLang.VEIL_VEILED_NO).get()
            .append(Veiling.isVisitor(player) ? ModLang.VEIL_VISITOR_SUFFIX.get() : Component.empty()), false);
        // The command result is 1 when veiled and 0 otherwise.
        return on ? 1 : 0;
    }

    private static int visitor(CommandContext<CommandSourceStack> ctx, boolean visitor) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Operator-only by the requires check at registration; it always acts on the caller.
        Veiling.setVisitor(player, visitor);
        ctx.getSource().sendSuccess(() -> (visitor ? ModLang.VEIL_VISITOR_ON : ModLang.VEIL_VISITOR_OFF).get(), false);
        return 1;
    }

    private static int trust(CommandContext<CommandSourceStack> ctx, boolean trust) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // word() takes a single token, so names with spaces cannot be given.
        String name = StringArgumentType.getString(ctx, "name");

        // The veil you're looking at, within 8 blocks.
        Vec3 eye = player.getEyePosition();
        // Outline clipping lets the ray stop at the block's selection shape, 8 blocks from the
        // eye.
        BlockHitResult look = player.level().clip(new ClipContext(eye,
                eye.add(player.getLookAngle().scale(8)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        SubEtherVeilBlockEntity veil = null;
        // A hit on any other block also falls through to the owned-veil search.
        if (look.getType() == HitResult.Type.BLOCK
                && player.level().getBlockEntity(look.getBlockPos()) instanceof SubEtherVeilBlockEntity be) {
            veil = be;
        } else {
            // Nothing in the crosshair? fall back to the nearest veil YOU own within
            // 16 blocks, so /cit veil trust still works without aiming exactly at it.
            double best = Double.MAX_VALUE;
            // Scans a 33×33×33 cube, about 36,000 positions, each time this path runs.
            for (BlockPos p : BlockPos.betweenClosed(player.blockPosition().offset(-16, -16, -16),
                    player.blockPosition().offset(16, 16, 16))) {
                // Only veils the caller owns are found here, so operators must aim at a veil they
                // do not own.
                if (player.level().getBlockEntity(p) instanceof SubEtherVeilBlockEntity be
                        && player.getUUID().equals(be.getOwner()) && p.distSqr(player.blockPosition()) < best) {
                    best = p.distSqr(player.blockPosition());
                    veil = be;
                }
            }
        }
        if (veil == null) {
            ctx.getSource().sendFailure(ModLang.VEIL_LOOK_AT.get());
            return 0;
        }
        // Editing the trust list is reserved to the block's owner or an operator.
        if (!player.getUUID().equals(veil.getOwner()) && !player.hasPermissions(2)) {
            ctx.getSource().sendFailure(ModLang.VEIL_NOT_YOURS.get());
            return 0;
        }
        // The name is not checked against known players; any word is stored lower-cased.
        boolean changed = veil.setTrusted(name, trust);
        ctx.getSource().sendSuccess(() -> (trust ? ModLang.VEIL_TRUSTED : ModLang.VEIL_UNTRUSTED)
                .get(name, changed ? "" : " (no change)"), false);
        return changed ? 1 : 0;
    }
}
