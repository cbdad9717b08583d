/*
 * Turns jump planning into a colour for the stripe on the gun model that GunItemRenderer draws.
 * light caches results in an eight-slot ring keyed by stack instance and game tick, so repeated
 * draws of one stack within a tick run compute only once. compute returns NONE without a vial.
 * Otherwise it grades either a free-aim preview or a plan to the selected friend or gate: no plan
 * is RED, SAFE is GREEN, STRANDED is YELLOW and any other rating is RED.
 */
package com.stone.createinterdimensional.client.gun;

import com.stone.createinterdimensional.client.PortalGunClient;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.gun.JumpPlanner;
import com.stone.createinterdimensional.content.gun.Penetration;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.gun.Target;
import com.stone.createinterdimensional.content.gun.TestingMultiplier;
import com.stone.createinterdimensional.network.TargetsPayload;
import com.stone.createinterdimensional.registry.ModDataComponents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class GunStatus {

    /**
     * NONE makes the renderer draw no stripe at all.
     */
    public static final int NONE = 0;
    public static final int GREEN = 1;
    public static final int YELLOW = 2;
    public static final int RED = 3;

    // Small ring cache of computed lights, per stack and game tick
    private static final int SLOTS = 8;
    /**
     * Matched by reference, so two equal but distinct stacks get separate entries.
     */
    private static final ItemStack[] stacks = new ItemStack[SLOTS];
    private static final long[] ticks = new long[SLOTS];
    private static final int[] lights = new int[SLOTS];
    /**
     * Slot to overwrite next; with more than eight distinct stacks in one tick, older entries are
     * evicted and recomputed.
     */
    private static int next;

    private GunStatus() {
    }

    /** The status light for this gun, cached for the duration of one game tick. */
    public static int light(ItemStack gun) {
        LocalPlayer player = Minecraft.getInstance().player;
        // No local player, such as on the title screen, means no light.
        if (player == null) return NONE;

        long tick = player.level().getGameTime();
        for (int i = 0; i < SLOTS; i++) {
            // Both the stack and the tick must match, so entries from earlier ticks are simply
            // ignored and never need clearing.
            if (stacks[i] == gun && ticks[i] == tick) return lights[i];
        }

        int light = compute(player, gun);
        stacks[next] = gun;
        ticks[next] = tick;
        lights[next] = light;
        // Wraps from 7 back to 0, replacing the oldest entry.
        next = (next + 1) % SLOTS;
        return light;
    }

    private static int compute(LocalPlayer player, ItemStack stack) {
        // Runs on every cache miss, before the vial check, so it also runs for guns without a
        // vial.
        JumpPlanner.refreshDetected(player, stack);

        if (!PortalGunItem.hasVial(stack)) return NONE;

        Target target = stack.get(ModDataComponents.TARGET);
        // With no stored target the gun grades a free-aim preview using the player's selected
        // penetration.
        JumpPlanner.Plan plan = target == null
            ? JumpPlanner.preview(player, stack, Penetration.selected(player, stack))
            : targetPlan(player, stack, target);
        if (plan == null) return RED;

        return switch (plan.rating()) {
            case SAFE -> GREEN;
            case STRANDED -> YELLOW;
            default -> RED;
        };
    }

    /** Plans a jump to the selected friend or gate; null if it can't be planned. */
    private static JumpPlanner.Plan targetPlan(LocalPlayer player, ItemStack stack, Target target) {
        String dimensionId;
        int rough;
        double extra;

        if (target.kind() == Target.Kind.PLAYER_GUN) {
            TargetsPayload.FriendView friend = PortalGunClient.friend(target.id());
            // An unknown or unavailable friend gives null, which compute shows as RED.
            if (friend == null || !friend.available()) return null;
            dimensionId = friend.dimension();
            rough = friend.roughDistance();
            // Friends pass 1.0 as the last planAt factor, while gates pass the configured gate
            // discount.
            extra = 1.0;
        } else {
            TargetsPayload.GateView gate = PortalGunClient.gate(target.id());
            if (gate == null) return null;
            dimensionId = gate.dimension();
            rough = gate.roughDistance();
            extra = ModConfigs.get(ModConfigs.GATE_GUN_DISCOUNT);
        }

        // An empty or unparsable dimension string makes the jump unplannable.
        ResourceLocation id = dimensionId.isEmpty() ? null : ResourceLocation.tryParse(dimensionId);
        if (id == null) return null;

        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, id);
        boolean here = dimension.equals(player.level().dimension());
        // In the same dimension a known distance is required, so a negative rough distance here is
        // unplannable; across dimensions rough is ignored and -1 is passed instead.
        if (here && rough < 0) return null;

        JumpPlanner.Plan grade = JumpPlanner.planAt(
            player,
            PortalGunItem.getVial(stack),
            dimension,
            here ? rough : -1.0, // no distance across dimensions
            JumpPlanner.carriedItems(player),
            TestingMultiplier.effective(player, stack),
            extra
        );
        // The graded plan goes through the same selected-penetration preview as the free-aim path,
        // so both routes rate alike.
        return JumpPlanner.previewOf(grade, stack, Penetration.selected(player, stack));
    }
}
