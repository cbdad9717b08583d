package com.stone.createinterdimensional.client.gun;

import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.vial.PortalVialItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public final class GunSlosh {

    // A damped spring, per axis, per hand
    private static final float STIFFNESS = 0.18F;
    private static final float DAMPING = 0.10F;
    public static final float MAX_TILT = 0.55F;
    private static final float IMPULSE_SCALE = 0.75F;

    // How much a full vial damps the impulse
    private static final float FULL_VIAL_DAMPING = 0.65F;

    /**
     * Index 0 is the main hand and 1 the off hand, matching the loop below.
     */
    private static final float[] along = new float[2], across = new float[2];
    private static final float[] vAlong = new float[2], vAcross = new float[2];
    private static final float[] prevAlong = new float[2], prevAcross = new float[2];
    private static final Item[] items = new Item[2];
    private static int slot = -1;

    private static float lastYaw, lastPitch;
    private static Vec3 lastMotion = Vec3.ZERO;
    private static boolean lastOnGround = true;
    private static float lastAttack;
    private static int ticks;

    // The tick count when each hand's item was last drawn
    private static final int[] rendered = {-100, -100};

    private GunSlosh() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // No ticks pass while paused, so the surface freezes instead of drifting.
        if (player == null || Minecraft.getInstance().isPaused()) return;
        ticks++;

        float strength = ClientConfigs.get(ClientConfigs.GUN_FLUID_SLOSH) ? ClientConfigs.get(ClientConfigs.GUN_SLOSH_STRENGTH).floatValue() : 0.0F;

        // How the player moved in this tick, in their own frame
        float dYaw = Mth.wrapDegrees(player.getYRot() - lastYaw);
        float dPitch = player.getXRot() - lastPitch;
        lastYaw = player.getYRot();
        lastPitch = player.getXRot();

        Vec3 motion = player.getDeltaMovement();
        double dx = motion.x - lastMotion.x;
        double dz = motion.z - lastMotion.z;
        lastMotion = motion;
        double yaw = Math.toRadians(player.getYRot());

        // Rotates the world x/z velocity change into the player's facing frame: forward and
        // sideways.
        double forward = -dx * Math.sin(yaw) + dz * Math.cos(yaw);
        double side = dx * Math.cos(yaw) + dz * Math.sin(yaw);

        // Landing and leaving the ground each bump the surface
        float bump = 0.0F;
        // Landing bumps harder (0.25) than jumping off (0.12).
        if (player.onGround() != lastOnGround) bump = player.onGround() ? 0.25F : 0.12F;
        lastOnGround = player.onGround();

        // The start of a swing adds a bump too
        float attack = player.getAttackAnim(0.0F);
        // Counts only the first frame of a swing, when the animation leaves zero.
        if (attack > 0.0F && lastAttack == 0.0F) bump += 0.15F;
        lastAttack = attack;

        boolean slotChanged = player.getInventory().selected != slot;
        slot = player.getInventory().selected;

        for (int hand = 0; hand < 2; hand++) {
            ItemStack carried = player.getItemInHand(hand == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);

            // A new item in a hand, or a new hotbar slot for the main hand,
            // starts the surface level.
            if (items[hand] != carried.getItem() || (hand == 0 && slotChanged)) {
                items[hand] = carried.getItem();

                along[hand] = across[hand] = vAlong[hand] = vAcross[hand] = 0.0F;
            }

            // Stored before the update, so along() and across() blend from the old state to the
            // new one.
            prevAlong[hand] = along[hand];
            prevAcross[hand] = across[hand];

            // Only guns and vials drawn within the last two ticks slosh
            boolean drawn = (carried.getItem() instanceof PortalGunItem
                || carried.getItem() instanceof PortalVialItem) && ticks - rendered[hand] <= 2;
            if (!drawn) {
                along[hand] = across[hand] = vAlong[hand] = vAcross[hand] = 0.0F;
                prevAlong[hand] = prevAcross[hand] = 0.0F;
                continue;
            }

            ItemStack vial = carried.getItem() instanceof PortalGunItem ? PortalGunItem.getVial(carried) : carried;
            float fill = PartDrawer.fill(vial);
            // A full vial moves less: at fill 1 the response is 0.35 of that for an empty one.
            float response = strength * IMPULSE_SCALE * (1.0F - FULL_VIAL_DAMPING * fill);

            // Pitch, yaw and movement push the surface
            float overshootAlong = ((float) (0.012 * dPitch - 3.0 * forward) + bump * (hand == 0 ? 1 : -1)) * response;
            float overshootAcross = (float) (0.008 * dYaw - 3.0 * side) * response;

            // Semi-implicit Euler: the velocity updates first, then the position uses the new
            // velocity.
            vAlong[hand] += -STIFFNESS * along[hand] - DAMPING * vAlong[hand] + overshootAlong;
            vAcross[hand] += -STIFFNESS * across[hand] - DAMPING * vAcross[hand] + overshootAcross;

            along[hand] = Mth.clamp(along[hand] + vAlong[hand], -MAX_TILT, MAX_TILT);
            // Sideways tilt is held to half the range allowed along the vial.
            across[hand] = Mth.clamp(across[hand] + vAcross[hand], -MAX_TILT / 2, MAX_TILT / 2);
        }
    }

    /** Stamped by the renderer when the item in this hand is drawn. */
    public static void markRendered(int hand) {
        rendered[hand] = ticks;
    }

    public static float along(int hand, float partialTick) {
        return Mth.lerp(partialTick, prevAlong[hand], along[hand]);
    }

    public static float across(int hand, float partialTick) {
        return Mth.lerp(partialTick, prevAcross[hand], across[hand]);
    }
}
