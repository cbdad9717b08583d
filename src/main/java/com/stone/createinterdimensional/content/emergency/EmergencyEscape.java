package com.stone.createinterdimensional.content.emergency;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry;
import com.stone.createinterdimensional.content.condensing.CondensingManager;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.HistoryEntry;
import com.stone.createinterdimensional.content.gun.JumpPlanner;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.portal.PortalFiring;
import com.stone.createinterdimensional.content.portal.PortalManager;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Runs an emergency escape off the loaded vial.
 * <p>
 * Blue fluid hands off to condensing. Other fluids travel in the player's facing direction to a
 * terrain-discovered surface spot, record the landing in the gun's history, update the vial, and
 * schedule the travel with the fire effects and cooldown.
 */
public final class EmergencyEscape {

    private EmergencyEscape() {}

    /** Server-side run. */
    public static void run(ServerPlayer player, ItemStack gun) {
        EmergencyPlanner.Preview preview = EmergencyPlanner.preview(player, gun);
        switch (preview.problem()) {
            // Busy is checked ahead of fluid, matching the order in which the planner reports
            // problems.
            case BUSY -> { fail(player, ModLang.CONDENSING_BUSY.get()); return; }
            case NO_FLUID -> { fail(player, ModLang.FIRE_NO_FLUID.get()); return; }
            case NONE -> {}
        }

        // Emergency escapes are not exempt from Portal Barriers around the player.
        int originBarrier = JumpPlanner.barrierLevel(
                player, player.level().dimension(), null, true);
        // Only the barrier at the player's position is checked here; the landing spot is checked
        // after the surface search.
        if (originBarrier > 0) {
            fail(player, ModLang.BARRIER_EMERGENCY_BLOCKED.get(originBarrier));
            return;
        }

        if (preview.condensing()) {
            // Hand off to condensing with the previewed distance.
            CondensingManager.start(player, gun, preview.distance());
            return;
        }

        ServerLevel level = player.serverLevel();
        Vec3 target = player.position().add(EmergencyPlanner.horizontalDirection(player.getYRot())
                .scale(preview.distance()));
        Optional<BlockPos> landing = SurfaceFinder.find(
                level,
                clampXZ(target.x), clampXZ(target.z),
                player.getBlockY(),
                false,
                ModConfigs.get(ModConfigs.PORTAL_SAFE_LANDING_SEARCH_RADIUS));
        if (landing.isEmpty()) {
            fail(player, ModLang.FIRE_NO_LANDING.get());
            return;
        }
        int destinationBarrier = BarrierRegistry.blockingLevel(
                level, Vec3.atBottomCenterOf(landing.get()), BarrierRegistry.Direction.IN, true);
        if (destinationBarrier > 0) {
            fail(player, ModLang.BARRIER_EMERGENCY_BLOCKED.get(destinationBarrier));
            return;
        }

        // Spend the portal fluid now, keeping whatever the preview left over.
        ItemStack vial = PortalGunItem.getVial(gun);
        PortalGunItem.setVial(gun, PortalVialItem.withContents(vial, preview.fluid(), preview.keep()));

        HistoryEntry.record(gun, player, new Destination(landing.get(), level.dimension()),
                HistoryEntry.here(player), HistoryEntry.Kind.ESCAPE, preview.spend());
        PortalFiring.playFire(player);
        PortalManager.scheduleEmergencyTravel(player, level,
                Vec3.atBottomCenterOf(landing.get()), preview.fluid().color());
        // Same cooldown as an ordinary fire, converted from seconds to ticks.
        PortalManager.startFireCooldown(player, (int) Math.round(
                ModConfigs.get(ModConfigs.GUN_COOLDOWN_SECONDS) * 20.0));

    }

    /** Clamps an X/Z coordinate to just inside the world border limit. */
    private static int clampXZ(double v) {
        return (int) Math.floor(Math.max(
                -29_999_000.0, Math.min(29_999_000.0, v)));
    }

    private static void fail(ServerPlayer player, MutableComponent message) {
        // The message goes on the action bar in red.
        player.displayClientMessage(message.withColor(0xFF5555), true);
        PortalFiring.playError(player);
    }
}
