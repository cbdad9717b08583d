package com.stone.createinterdimensional.content.gun;

import com.stone.createinterdimensional.client.PortalGunClient;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.PortalFluidLostEvent;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.condensing.CondensingManager;
import com.stone.createinterdimensional.content.portal.PortalFiring;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * The portal gun. Its fluid supply is an installed vial, kept in {@link ModDataComponents#INSTALLED_VIAL},
 * whose contents drive the durability bar.
 *
 * <p>Right-click fires through {@link PortalFiring}. Shift-right-click opens the control screen on the
 * client and claims the gun on the server.
 */
public class PortalGunItem extends Item {

	public PortalGunItem(Properties properties) {
		super(properties);
	}

	// ----- The installed vial --------------------------------------------------------------------

	/** The installed vial (a copy), or {@link ItemStack#EMPTY} if the gun is unloaded. */
	public static ItemStack getVial(ItemStack gun) {
		ItemContainerContents contents = gun.get(ModDataComponents.INSTALLED_VIAL);
		// A missing component means no vial; copyOne hands back a copy, so changing the result
		// leaves the gun untouched.
		return contents == null ? ItemStack.EMPTY : contents.copyOne();
	}

	/** Whether a vial is installed. */
	public static boolean hasVial(ItemStack gun) {
		return !getVial(gun).isEmpty();
	}

	/**
	 * A copy of the gun with {@code vial} installed, or with no vial when {@code vial} is empty.
	 * The jump latch is cleared on the copy.
	 */
	public static ItemStack withVial(ItemStack gun, ItemStack vial) {
		// The gun is copied, not changed in place, because overrideOtherStackedOnMe writes the
		// result back through the slot.
		ItemStack result = gun.copy();
		// Swapping vials clears the jump latch, so a latch set with the old vial's fluid is never
		// carried onto a new load.
		JumpPlanner.clearLatch(result);
		if (vial.isEmpty()) {
			result.remove(ModDataComponents.INSTALLED_VIAL);
		} else {
			result.set(ModDataComponents.INSTALLED_VIAL,
					   ItemContainerContents.fromItems(List.of(vial.copyWithCount(1))));
		}
		return result;
	}

	/** Install a vial in place. */
	public static void setVial(ItemStack gun, ItemStack vial) {
		// Unlike withVial, this leaves the jump latch in place and gives no way to unload; an
		// empty vial would still set the component.
		gun.set(ModDataComponents.INSTALLED_VIAL, ItemContainerContents.fromItems(List.of(vial.copyWithCount(1))));
	}

	/** Loadable: a vial holding some portal fluid. */
	public static boolean canInstall(ItemStack vial) {
		// Both checks are needed: a vial with a fluid type but amount 0 still counts as empty
		// here.
		return PortalVialItem.getPortalFluid(vial) != null && PortalVialItem.getAmount(vial) > 0;
	}

	/**
	 * Takes the installed vial out into the player's inventory (or drops it), voiding its fluid when the
	 * config asks for that. Does nothing while the gun is condensing.
	 */
	public static void ejectByHand(ServerPlayer player, ItemStack gun) {
		ItemStack vial = getVial(gun);
		// The vial stays locked in while condensing, since the condensing tick works on the
		// installed contents.
		if (vial.isEmpty() || CondensingManager.isCondensing(gun)) return;
		// creative vials keep their contents
		if (ModConfigs.get(ModConfigs.VIAL_HAND_EJECT_VOIDS_FLUID) && !PortalVialItem.isCreative(vial)) {
			FluidStack lost = PortalVialItem.getFluidStack(vial);
			if (!lost.isEmpty()) {
				// The loss event is posted before the contents are cleared, because the vial is
				// emptied on the next step.
				NeoForge.EVENT_BUS.post(new PortalFluidLostEvent(player.level(), player.blockPosition(), player, lost));
			}
			vial = PortalVialItem.withContents(vial, null, 0);
		}
		// The component is removed before the hand-off, so a drop on a full inventory never leaves
		// two copies of the vial.
		gun.remove(ModDataComponents.INSTALLED_VIAL);
		JumpPlanner.clearLatch(gun);
		// When the inventory can't take the vial, it falls at the player's feet rather than being
		// lost.
		if (!player.getInventory().add(vial)) {
			player.drop(vial, false);
		}
	}

	/**
	 * Right-clicking a vial onto the gun in an inventory installs it, when hand install is enabled and
	 * no vial is installed yet.
	 */
	@Override
	public boolean overrideOtherStackedOnMe(ItemStack self, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess cursorAccess) {
		// Only a right-click with a vial is taken over; every other click goes to vanilla.
		if (action != ClickAction.SECONDARY || !PortalVialItem.isVial(other)) {
			return false;
		}
		// Returning false hands the click back to vanilla, which can then swap the stacks as
		// normal.
		if (!ModConfigs.get(ModConfigs.VIAL_ALLOW_HAND_INSTALL) || hasVial(self)) {
			return false;
		}
		if (!canInstall(other)) {
			// swallow the click so vanilla doesn't handle it instead
			if (player.level().isClientSide) {
				player.displayClientMessage(ModLang.GUN_EMPTY_VIAL.get(), true);
			}
			// Both sides return true so they agree the click was handled; only the client shows
			// the message.
			return true;
		}
		slot.set(withVial(self, other));
		// Exactly one vial leaves the cursor stack, matching the single copy installed.
		other.shrink(1);
		return true;
	}

	// ----- Lifecycle ------------------------------------------------------------------------------

	@Override
	public void inventoryTick(ItemStack stack, Level level, Entity entityCarrier, int slotId, boolean selected) {
		// All of this runs server-side only, and only for guns carried by players.
		if (level.isClientSide || !(entityCarrier instanceof Player player)) return;
		// a gun in an inventory is never marked as loaded
		if (stack.has(ModDataComponents.LOADED_BY)) {
			stack.remove(ModDataComponents.LOADED_BY);
		}
		if (CondensingManager.isCondensing(stack)) {
			// Condensing ticks for any player carrier, before the ServerPlayer check below.
			CondensingManager.tickHeld(stack, player);
		}
		// Condensing may have used up the stack, so it is checked again before the cloud sync.
		if (stack.isEmpty() || !(player instanceof ServerPlayer server)) {
			return;
		}
		CloudSync.tickHeld(stack, server);
		// landing checks only for a gun in the main or off hand
		if (selected || player.getOffhandItem() == stack) {
			LandingCheck.tickHeld(server, stack);
		}
	}

	@Override
	public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
		if (!entity.level().isClientSide && CondensingManager.isCondensing(stack)) {
			CondensingManager.tickDropped(stack, entity);
		}
		// only live item entities sync to the cloud
		if (!entity.level().isClientSide && entity.isAlive()) {
			CloudSync.tickDropped(stack, entity);
		}
		// False leaves vanilla's item-entity tick running as normal.
		return false;
	}

	// ----- Glint while condensing -----------------------------------------------------------------

	@Override
	public boolean isFoil(ItemStack stack) {
		return CondensingManager.isCondensing(stack) || super.isFoil(stack);
	}

	// ----- Durability bar taken over by the installed vial's fluid -------------------------------

	@Override
	public boolean isBarVisible(ItemStack stack) {
		return hasVial(stack);
	}

	@Override
	public int getBarWidth(ItemStack stack) {
		return PortalVialItem.barWidth(PortalVialItem.getAmount(getVial(stack)));
	}

	@Override
	public int getBarColor(ItemStack stack) {
		PortalFluid pf = PortalVialItem.getPortalFluid(getVial(stack));
		// An unloaded gun or unknown fluid gets a white bar, though the bar is hidden without a
		// vial anyway.
		return pf == null ? 0xFFFFFF : pf.color();
	}

	// ----- Tooltip: owner + installed vial -------------------------------------------------------

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// name first, owner below it
		MutableComponent name = CloudSync.displayName(stack);
		if (name != null) {
			tooltip.add(name.withStyle(ChatFormatting.AQUA));
		}
		String owner = CloudSync.ownerName(stack);
		tooltip.add(
				(owner == null
				?	ModLang.GUN_UNCLAIMED.get()
				:	ModLang.GUN_OWNER.get(owner.isEmpty() ? "?" : owner)
				).withStyle(ChatFormatting.GRAY)
		);
		if (CondensingManager.isCondensing(stack)) {
			tooltip.add(ModLang.CONDENSING_TOOLTIP.get().withColor(PortalFluid.INTRADIMENSIONAL.color()));
		}
		ItemStack vial = getVial(stack);
		if (vial.isEmpty()) {
			tooltip.add(ModLang.GUN_NO_VIAL.get().withStyle(ChatFormatting.RED));
		} else {
			tooltip.add(ModLang.GUN_VIAL.get().withStyle(ChatFormatting.GRAY));
			PortalVialItem.appendContents(vial, tooltip);
		}
		// The jump tooltip calls client-only code, so it is gated by physical side to keep
		// dedicated servers from loading that class.
		if (FMLEnvironment.dist.isClient()) {
			PortalGunClient.appendJumpTooltip(stack, tooltip);
		}
		tooltip.add(ModLang.GUN_INSTALL_HINT.get().withStyle(ChatFormatting.DARK_GRAY));
	}

	// ----- Use ------------------------------------------------------------------------------------

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (CondensingManager.isCondensing(stack)) {
			if (player instanceof ServerPlayer server) {
				server.displayClientMessage(ModLang.CONDENSING_BUSY.get().withColor(PortalFluid.INTRADIMENSIONAL.color()), true);
				PortalFiring.playError(server);
			}
			// While condensing, the gun neither fires nor opens its screen; the feedback is sent
			// from the server only, so the client doesn't show it twice.
			return InteractionResultHolder.fail(stack);
		}
		if (player.isShiftKeyDown()) {
			if (level.isClientSide) {
				PortalGunClient.openScreen(hand);
			} else if (player instanceof ServerPlayer server && !(player instanceof FakePlayer)) {
				// claim the gun for this player; fake players never claim
				CloudSync.claim(stack, server);
			}
			// Shift-use counts as success on both sides: the client opens the screen and the
			// server claims the gun.
			return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
		}
		// fake players don't fire
		if (player instanceof FakePlayer) {
			return InteractionResultHolder.pass(stack);
		}
		if (player instanceof ServerPlayer server) {
			PortalFiring.fire(server, stack);
		}
		// Consume is returned on both sides, but firing only happens on the server.
		return InteractionResultHolder.consume(stack);
	}
}
