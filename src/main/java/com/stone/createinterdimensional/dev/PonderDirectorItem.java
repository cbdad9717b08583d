/*
 * Item that opens the Ponder Director screen on the client for players allowed by mayUse, the same
 * check the server applies to paste requests.
 */
package com.stone.createinterdimensional.dev;

import com.stone.createinterdimensional.client.ponder.director.DirectorClient;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A dev-only item that opens the in-game Ponder Director.
 */
public class PonderDirectorItem extends Item {
    public PonderDirectorItem(Properties properties) {
        super(properties);
    }

    /** Whether a player may use the director: creative, or op, in the dev workspace. */
    public static boolean mayUse(Player player) {
        // Tools must be enabled, meaning dev and not data generation, and then either creative
        // mode or permission level 2 is enough.
        return DevWorkspace.toolsEnabled() && (player.isCreative() || player.hasPermissions(2));
    }

    @Override
    public Component getName(ItemStack stack) {
        // Fixed English name, shown whatever the language setting.
        return Component.literal("Ponder Director (dev)");
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!mayUse(player)) {
            return InteractionResultHolder.pass(stack);
        }
        // The screen opens only on the client; the server side just reports the use.
        if (level.isClientSide) {
            DirectorClient.open();
        }
        // Gives success on the client and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
