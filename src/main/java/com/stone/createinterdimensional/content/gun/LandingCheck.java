package com.stone.createinterdimensional.content.gun;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.portal.PortalPlacement;
import com.stone.createinterdimensional.registry.ModDataComponents;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Cached answer to "could the portal at this destination actually open for someone standing
 * here?" — recomputed every time the aimed-at destination changes. A destination on somebody's
 * floor only opens a portal if the drop-out can clear the ceiling and fall safely.
 */
public record LandingCheck(Destination destination, boolean safe) {

    /**
     * Both fields are persisted, so a cached answer survives save and load together with the
     * destination it was computed for.
     */
    public static final Codec<LandingCheck> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Destination.CODEC.fieldOf("destination").forGetter(LandingCheck::destination),
            Codec.BOOL.fieldOf("safe").forGetter(LandingCheck::safe)
    ).apply(instance, LandingCheck::new));
    /**
     * Synced to the client alongside the gun, so client-side reads such as refused see the same
     * destination and verdict pair.
     */
    public static final StreamCodec<ByteBuf, LandingCheck> STREAM_CODEC = StreamCodec.composite(
            Destination.STREAM_CODEC,
            LandingCheck::destination,
            ByteBufCodecs.BOOL,
            LandingCheck::safe,
            LandingCheck::new
    );

    /** Minimum recheck interval for an unchanged destination (the destination recheck — e.g. a broken
     *  landing roof — only needs to catch up within two seconds). */
    private static final int RECHECK_TICKS = 40;

    /**
     * True only when a ceiling exit exists within the configured search and free-exit heights, and
     * that exit's center also has a safe drop within the configured landing depth.
     */
    public static boolean safeAt(ServerLevel level, BlockPos destination, Direction facing) {
        return PortalPlacement.ceilingExit(level, destination, facing,
                        ModConfigs.get(ModConfigs.PORTAL_CEILING_SEARCH_HEIGHT),
                        ModConfigs.get(ModConfigs.PORTAL_FREE_EXIT_HEIGHT))
                .filter(spot -> PortalPlacement.safeBelow(level, spot.center(),
                        ModConfigs.get(ModConfigs.PORTAL_SAFE_LANDING_DEPTH)))
                .isPresent();
    }

    /**
     * Keeps the gun's safe-landing answer current from the held slot, every server tick.
     * Recomputes immediately when the destination itself changed — compute-on-aim isn't
     * enough, because a player can re-aim at a clear patch first and only THEN roof it,
     * which would leave a permanently stale "safe" — and otherwise only every two seconds, to
     * catch landings that become covered after the wand was aimed.
     */
    public static void tickHeld(ServerPlayer player, ItemStack gun) {
        Destination destination = gun.get(ModDataComponents.DESTINATION);
        // With no destination there is nothing to vouch for, so any old verdict is dropped rather
        // than left to block a later aim.
        if (destination == null) {
            gun.remove(ModDataComponents.LANDING_CHECK);
            return;
        }
        LandingCheck known = gun.get(ModDataComponents.LANDING_CHECK);
        boolean moved = known == null || !known.destination().equals(destination);
        ServerLevel level = player.server.getLevel(destination.dimension());
        // An unavailable dimension leaves the previous answer untouched instead of recording a
        // guess.
        if (level == null) return;
        // An unchanged destination is rechecked only on every 40th player tick, and only while its
        // position is loaded; an unloaded landing keeps its last answer.
        if (!moved && (player.tickCount % RECHECK_TICKS != 0 || !level.isLoaded(destination.pos()))) return;

        boolean safe = safeAt(level, destination.pos(), player.getDirection());
        // The component is written only when something changed, so a periodic recheck that agrees
        // with the cache leaves the stack as it is.
        if (moved || known.safe() != safe) {
            gun.set(ModDataComponents.LANDING_CHECK, new LandingCheck(destination, safe));
        }
    }

    /**
     * Whether the aimed-at destination provably covers no safe landing for the held gun.
     * True ONLY when the stored answer is fresh and says unsafe, so an uncomputed answer never
     * blocks a shot, and the check can be turned off per gun
     * ({@link ModDataComponents#SAFE_LANDING}).
     */
    public static boolean refused(Player player, ItemStack gun) {
        LandingCheck known = gun.get(ModDataComponents.LANDING_CHECK);
        // Comparing against the current destination means a stale answer for an earlier aim never
        // refuses a shot.
        return known != null
                && !known.safe()
                && known.destination().equals(gun.get(ModDataComponents.DESTINATION))
                && gun.getOrDefault(ModDataComponents.SAFE_LANDING, true)
                && PortalPlacement.aimsAtFloor(player);
    }
}
