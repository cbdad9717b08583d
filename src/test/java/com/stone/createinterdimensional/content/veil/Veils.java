package com.stone.createinterdimensional.content.veil;

import com.stone.createinterdimensional.registry.ModBlocks;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import standin.Actions;
import standin.Game;

/** Shared steps of the veil tests: players, placing a veil from the hand, the field, the last lines shown. */
final class Veils {
    private Veils() {}

    /**
     * Only the players joined through player(), so leave() never removes the client's own.
     */
    private static final List<ServerPlayer> JOINED = new ArrayList<>();

    static ServerLevel overworld() { return Game.get().server.overworld(); }

    /** The named player, joining once per run (after the client's own); an operator when {@code op}. */
    static ServerPlayer player(String name, boolean op) {
        Game game = Game.get();
        // Makes sure the client's own player has joined before any named one.
        game.player();
        // The offline-mode UUID for the name, so a player who joined earlier in the run is found,
        // not joined again.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = game.server.getPlayerList().getPlayer(id);
        if (p == null) JOINED.add(p = game.join(name));
        if (op) game.server.getPlayerList().op(p.getGameProfile());
        // Undoes what an earlier test may have left: another dimension, game mode, sneaking,
        // visitor mode.
        if (p.level() != overworld()) p.teleportTo(overworld(), p.getX(), p.getY(), p.getZ(), 0, 0);
        p.setGameMode(GameType.SURVIVAL);
        p.setShiftKeyDown(false);
        Veiling.setVisitor(p, false);
        return p;
    }

    /** The players joined here leave again, operators no more. */
    static void leave() {
        for (ServerPlayer p : JOINED) {
            Game.get().server.getPlayerList().deop(p.getGameProfile());
            Game.get().server.getPlayerList().remove(p);
        }
        JOINED.clear();
    }

    /** {@code who} places a veil from the hand on top of a stone block at {@code ground}; its block entity. */
    static SubEtherVeilBlockEntity place(ServerPlayer who, BlockPos ground) {
        // A stone block for the veil to sit on.
        overworld().setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        who.setItemInHand(InteractionHand.MAIN_HAND, ModBlocks.SUB_ETHER_VEIL.asStack());
        // Placed as a player's use, so the veil records that player as its owner; a block set
        // directly has none.
        Actions.useOn(who, InteractionHand.MAIN_HAND, ground, Direction.UP);
        // Hand emptied so later right-clicks on the veil are made with an empty hand.
        who.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return (SubEtherVeilBlockEntity) overworld().getBlockEntity(ground.above());
    }

    /** Takes the blocks away again (the veil's field with it) and lets the players' ticks catch up. */
    static void clear(BlockPos... positions) {
        for (BlockPos pos : positions) overworld().removeBlock(pos, false);
        // One tick so veiling drops for players who stood in the removed field.
        Game.get().tick();
    }

    /** The overworld's field projected from {@code pos}, or null. */
    @Nullable
    static VeilRegistry.Veil field(BlockPos pos) {
        // The first field whose position is pos; null when none is projected there.
        return VeilRegistry.active(Level.OVERWORLD, 0).stream().filter(v -> v.pos().equals(pos)).findFirst().orElse(null);
    }

    static String actionBar(Player p) { return last(p.actionBarLines); }

    static String chat(Player p) { return last(p.chatLines); }

    private static String last(List<net.minecraft.network.chat.Component> lines) {
        // "" when nothing was shown, so comparisons need no null check.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1).getString();
    }
}
