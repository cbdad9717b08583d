package com.stone.createinterdimensional.content.cloud;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.condensing.CondensingManager;
import com.stone.createinterdimensional.content.cost.EmergencyMath;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.vial.PortalVialItem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Starts a condense of a gun from the server side, requested through its owner's cloud.
 */
public final class RemoteCondense {

    private RemoteCondense() {}

    /** Whether a condense can start: the gun holds intradimensional fluid and is not already
     *  condensing. */
    public static boolean possible(ItemStack gun) {
        ItemStack vial = PortalGunItem.getVial(gun);
        PortalFluid fluid = PortalVialItem.getPortalFluid(vial);
        // Only intradimensional fluid can be condensed remotely, and an empty vial cannot start
        // one.
        return fluid == PortalFluid.INTRADIMENSIONAL
                && PortalVialItem.getAmount(vial) > 0
                && !CondensingManager.isCondensing(gun);
    }

    /** Starts a remote condense at the given position, with a distance computed from the loaded
     *  fluid amount and the configured minimum and maximum distances. */
    public static void start(ItemStack gun, ServerLevel level, Vec3 pos, UUID owner,
                             @Nullable UUID viaPlayer) {
        // Checked here as well, so a stale pending request is dropped when the gun no longer
        // qualifies.
        if (!possible(gun)) return;
        int amount = PortalVialItem.getAmount(PortalGunItem.getVial(gun));
        // The two 1.0 factors leave the amount-based distance unscaled; the result falls between
        // the configured minimum and maximum distances.
        double distance = EmergencyMath.condensingDistance(ModConfigs.costParams(),
                amount, 1.0, 1.0,
                ModConfigs.get(ModConfigs.EMERGENCY_BLUE_MIN_DISTANCE),
                ModConfigs.get(ModConfigs.CONDENSING_MAX_DISTANCE));
        CondensingManager.startRemote(gun, level, pos, owner, viaPlayer, distance);
    }
}
