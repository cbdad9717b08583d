// Stand-in for a player's input in the game (Minecraft 1.21.1 with NeoForge 21.1): not the real code.
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * What the game does for a player's input, on the client first (when the player is this client's
 * own) and then on the server, as the game calls both.
 */
public final class Actions {
    private static final KeyMapping USE = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    private static final KeyMapping ATTACK = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");

    private Actions() {}

    /** This client's own player, when it plays {@code player}. */
    private static LocalPlayer local(ServerPlayer player) {
        LocalPlayer local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(player.getUUID()) ? local : null;
    }

    /** The client's key event for a use (1) or attack (0) press; false when a listener took it. */
    private static boolean pressed(int button, InteractionHand hand) {
        return !NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, button == 0 ? ATTACK : USE, hand)).isCanceled();
    }

    /** Uses the held item: the right-click item event, then Item.use on each side; the server's result. */
    public static InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        LocalPlayer local = local(player);
        if (local != null) {
            if (!pressed(1, hand)) return InteractionResult.PASS;
            use(local, hand);
        }
        return use(player, hand);
    }

    /**
     * Item cooldowns and spectator mode are not checked here, while the game returns PASS for
     * both.
     */
    private static InteractionResult use(Player player, InteractionHand hand) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        InteractionResultHolder<ItemStack> result = stack.use(player.level(), player, hand);
        // The server's stack is the one that counts; the client's is its guess at it.
        if (!player.level().isClientSide && result.getObject() != stack) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    /**
     * Uses the held item, or the empty hand, on a face of a block: the right-click block event,
     * the item's onItemUseFirst, the block's useItemOn then useWithoutItem, then the item's useOn.
     */
    public static InteractionResult useOn(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
        // A PASS stops here, while the game's right click would go on to the item's own use and
        // the other hand.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5)), face, pos, false);
        LocalPlayer local = local(player);
        if (local != null) {
            if (!pressed(1, hand)) return InteractionResult.PASS;
            useOn(local, hand, hit);
        }
        return useOn(player, hand, hit);
    }

    private static InteractionResult useOn(Player player, InteractionHand hand, BlockHitResult hit) {
        Level level = player.level();
        // Only cancelling counts here, while in the game the event's useBlock and useItem settings
        // can deny the block's or the item's part alone.
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit)).isCanceled())
            return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        UseOnContext context = new UseOnContext(player, hand, hit);
        InteractionResult first = stack.onItemUseFirst(context);
        if (first != InteractionResult.PASS) return first;
        // Sneaking with something in either hand skips the block's own use.
        boolean bypass = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass) {
            BlockState state = level.getBlockState(hit.getBlockPos());
            ItemInteractionResult withItem = state.useItemOn(stack, level, player, hand, hit);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without.consumesAction()) return without;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(context);
    }

    /** Breaks a block: the break event, then the block goes, dropping its items unless in creative. */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        if (local(player) != null && !pressed(0, InteractionHand.MAIN_HAND)) return false;
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        // destroyBlock drops as if no tool were used, while the game breaks with playerDestroy and
        // the held item, so its enchantments count.
        return level.destroyBlock(pos, !player.isCreative(), player);
    }

    /** Attacks an entity with the attack key. */
    public static void attack(ServerPlayer player, Entity target) {
        if (local(player) != null && !pressed(0, InteractionHand.MAIN_HAND)) return;
        player.attack(target);
    }

    /** A press of the key bound to the mapping; the client reads it on its next tick. */
    public static void press(KeyMapping mapping) {
        KeyMapping.click(mapping.getKey());
    }

    /** A chat command (no slash): the client's own commands first, then the server's. */
    public static void command(ServerPlayer player, String command) {
        Game game = Game.get();
        LocalPlayer local = local(player);
        if (local == null) {
            game.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
            return;
        }
        CommandSourceStack source = new CommandSourceStack(local, local.position(), new Vec2(local.getXRot(), local.getYRot()), null,
                game.server.getProfilePermissions(player.getGameProfile()), local.getName().getString(), local.getDisplayName(), null, local);
        ParseResults<CommandSourceStack> parse = game.clientCommands.parse(command, source);
        if (parse.getException() != null) {
            Minecraft.getInstance().connection.sendCommand(command);
            return;
        }
        try {
            game.clientCommands.execute(parse);
        } catch (CommandSyntaxException e) {
            local.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }

    /**
     * A left (PRIMARY) or right (SECONDARY) click on a slot of the player's inventory in its
     * inventory screen, with {@code carried} on the cursor; returns the cursor's stack after it.
     * The slot's item may take the click over; else the stacks are picked up, placed or swapped.
     * The client guesses first on a scratch copy (its inventory is the server's here), then the
     * server clicks the inventory.
     */
    public static ItemStack clickSlot(ServerPlayer player, int slot, ClickAction action, ItemStack carried) {
        LocalPlayer local = local(player);
        if (local != null) {
            Inventory guess = new Inventory(local);
            guess.setItem(slot, player.getInventory().getItem(slot).copy());
            click(local, new Slot(guess, slot, 0, 0), action, carried.copy());
        }
        return click(player, new Slot(player.getInventory(), slot, 0, 0), action, carried);
    }

    private static ItemStack click(Player player, Slot slot, ClickAction action, ItemStack carried) {
        ItemStack[] cursor = {carried};
        SlotAccess access = new SlotAccess() {
            @Override public ItemStack get() { return cursor[0]; }
            @Override public boolean set(ItemStack stack) { cursor[0] = stack; return true; }
        };
        ItemStack inSlot = slot.getItem();
        // Only the slot's item may take over here, while the game first asks the carried item's
        // overrideStackedOnOther.
        if (!inSlot.isEmpty() && inSlot.getItem().overrideOtherStackedOnMe(inSlot, carried, slot, action, player, access)) return cursor[0];
        boolean all = action == ClickAction.PRIMARY;
        if (carried.isEmpty()) return slot.remove(all ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
        if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int moved = Math.min(all ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount());
            if (moved <= 0) return carried;
            ItemStack placed = carried.split(moved);
            placed.grow(inSlot.getCount());
            slot.set(placed);
            return carried;
        }
        if (carried.getCount() > slot.getMaxStackSize(carried)) return carried;
        slot.set(carried);
        return inSlot;
    }

    /** The player steps to a position, as the client's move reaches the server; its last position stays its old one. */
    public static void stepTo(ServerPlayer player, Vec3 to) {
        player.setPos(to.x, to.y, to.z);
        LocalPlayer local = local(player);
        if (local != null) local.setPos(to.x, to.y, to.z);
    }
}
