// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A player with its inventory and profile. The chat and action-bar lines it is shown are kept
 * in {@link #chatLines} and {@link #actionBarLines}.
 */
public abstract class Player extends LivingEntity {
    /** NeoForge keeps this part of the persistent data across death. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Inventory inventory = new Inventory(this);
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    public final List<Component> chatLines = new ArrayList<>();
    public final List<Component> actionBarLines = new ArrayList<>();
    public int experienceLevel, totalExperience;
    public float experienceProgress;
    protected int permissionLevel;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public Inventory getInventory() { return inventory; }
    public GameProfile getGameProfile() { return gameProfile; }
    public Abilities getAbilities() { return abilities; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    /**
     * The game decides this and isSpectator by game mode; here creative follows instabuild and
     * spectator is always false.
     */
    public boolean isCreative() { return abilities.instabuild; }
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    @Override public boolean isSpectator() { return false; }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }
    public int getPermissionLevel() { return permissionLevel; }
    public boolean isLocalPlayer() { return false; }

    /** Keeps the line: overlay lines are the action bar, the rest chat. */
    public void displayClientMessage(Component message, boolean actionBar) { (actionBar ? actionBarLines : chatLines).add(message); }
    @Override public void sendSystemMessage(Component message) { chatLines.add(message); }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        inventory.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override public float getMaxHealth() { return 20.0F; }
    @Override public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable
                && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD)
                && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL);
    }
    @Override protected void tickDeath() { deathTime++; }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        EntityDimensions base = getType().getDimensions();
        return switch (pose) {
            case CROUCHING -> EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F);
            case SLEEPING, DYING -> EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F);
            default -> base;
        };
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> getInventory().getSelected();
            case OFFHAND -> getInventory().offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> getInventory().armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
            default -> ItemStack.EMPTY;
        };
    }
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> getInventory().items.set(getInventory().selected, stack);
            case OFFHAND -> getInventory().offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> getInventory().armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
            default -> {}
        }
    }

    /** Throws the stack from the eyes as an item entity in the level; returns it, or null for an empty stack. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }
    /**
     * dropAround is ignored and no random spread is added; the game's two-argument drop posts
     * NeoForge's ItemTossEvent, which can cancel the throw, and this one does not.
     */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    public void stopFallFlying() { fallFlying = false; }

    /**
     * The game also saves the inventory, abilities and XP progress; only the selected slot and
     * level survive here, so items are lost on reload.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
    }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
    }

    /** A melee hit on the target, as the attack key gives it. */
    public void attack(net.minecraft.world.entity.Entity target) {
        // The game posts AttackEntityEvent and scales damage by attributes, cooldown, enchantments
        // and criticals; here each hit deals a fixed 1.
        target.hurt(damageSources().source(net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK, this), 1.0F);
    }
}
