package com.stone.createinterdimensional.content.emergency;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.cost.EmergencyMath;
import com.stone.createinterdimensional.content.cost.PortalCost;
import com.stone.createinterdimensional.content.gun.JumpPlanner;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.gun.TestingMultiplier;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.registry.ModDataComponents;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The rules source for emergency escapes off the vial. Both the preview and the server's execution
 * read the {@link Preview} here, so the two agree about whether a jump is possible and how far it goes.
 * <p>
 * Blue fluid condenses over a distance capped by its energy reach; creative fluid jumps a configured
 * distance for free; other fluid uses {@link EmergencyMath#greenMaxRange}.
 */
public final class EmergencyPlanner {

    /** Why {@link #preview} cannot escape, when it cannot. */
    public enum Problem { NONE, NO_FLUID, BUSY }

    public record Preview(
            Problem problem,
            @Nullable PortalFluid fluid,
            boolean condensing,
            int spend,
            int keep,
            double distance) {

        public boolean isPossible() {
            return problem == Problem.NONE;
        }
    }

    private EmergencyPlanner() {}

    /**
     * Computes the escape preview for {@code gun}, or the reason there is none.
     */
    public static Preview preview(Player player, ItemStack gun) {
        ItemStack vial = PortalGunItem.getVial(gun);
        PortalFluid fluid = PortalVialItem.getPortalFluid(vial);
        int amount = PortalVialItem.getAmount(vial);
        // A gun that is already condensing is busy even when its vial is empty.
        if (gun.has(ModDataComponents.CONDENSING)) {
            return new Preview(Problem.BUSY, fluid, false, 0, 0, -1);
        }
        if (fluid == null || amount <= 0) {
            return new Preview(Problem.NO_FLUID, fluid, false, 0, 0, -1);
        }

        double multiplier = totalMultiplier(player, gun);

        if (fluid.isBlue()) {
            double distance = EmergencyMath.condensingDistance(ModConfigs.costParams(), amount,
                    multiplier,
                    ModConfigs.get(ModConfigs.CONDENSING_RANGE_MULTIPLIER),
                    ModConfigs.get(ModConfigs.EMERGENCY_BLUE_MIN_DISTANCE),
                    ModConfigs.get(ModConfigs.CONDENSING_MAX_DISTANCE));
            // Blue always spends the whole vial and keeps none.
            return new Preview(Problem.NONE, fluid, true, amount, 0, distance);
        }

        if (fluid.isCreative()) {
            // Creative fluid spends nothing, and keep is 0 here, not the amount held.
            return new Preview(Problem.NONE, fluid, false, 0,
                    0, ModConfigs.get(ModConfigs.EMERGENCY_GREEN_MAX_DISTANCE));
        }

        EmergencyMath.GreenJump jump = EmergencyMath.greenMaxRange(amount,
                ModConfigs.get(ModConfigs.EMERGENCY_GREEN_BLOCKS_PER_MB), multiplier,
                ModConfigs.get(ModConfigs.EMERGENCY_GREEN_RETURN_THRESHOLD));
        // spend plus keep always equals amount, so the vial keeps exactly what the jump does not
        // use.
        return new Preview(Problem.NONE, fluid, false, jump.spend(),
                amount - jump.spend(), jump.distance());
    }

    /** The inventory multiplier times the testing multiplier, as the cost uses it. */
    public static double totalMultiplier(Player player, ItemStack gun) {
        // Counts the items through JumpPlanner, so the escape uses the same item count as an
        // ordinary jump.
        return PortalCost.inventoryMultiplier(ModConfigs.costParams(),
                JumpPlanner.carriedItems(player)) * TestingMultiplier.effective(player, gun);
    }

    /** The horizontal unit vector for a yaw in degrees. */
    public static Vec3 horizontalDirection(float yawDegrees) {
        double yaw = Math.toRadians(yawDegrees);
        // Yaw 0 points to +Z and yaw 90 points to -X, following Minecraft's rotation convention.
        return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
    }
}
