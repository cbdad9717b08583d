// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** The client's own player. In this single-process host it shares the server player's inventory. */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public final ClientPacketListener connection;
    private final Inventory sharedInventory;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile, Inventory sharedInventory) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
        this.sharedInventory = sharedInventory;
    }

    @Override public boolean isLocalPlayer() { return true; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    /**
     * The game's local player has its own inventory, kept in step by packets; this one returns the
     * inventory passed to the constructor.
     */
    @Override public Inventory getInventory() { return sharedInventory; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> sharedInventory.getSelected();
            case OFFHAND -> sharedInventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> sharedInventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * This only stores the stack, unlike the game's Player.setItemSlot, which also checks the
     * stack and runs onEquipItem, so no equip sound or game event follows here.
     */
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> sharedInventory.items.set(sharedInventory.selected, stack);
            case OFFHAND -> sharedInventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> sharedInventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
            default -> {}
        }
    }
}
