/*
 * Fires the portal gun on the server in three ways: a jump to a programmed destination, a shot at
 * a targeted player's gun or public gate, and a jump to the surface above the shooter. Each path
 * checks the fire cooldown and the barrier latch, builds a JumpPlanner plan, and re-checks
 * barriers once the exit spot is known. It then charges the vial, plays the shot and asks
 * PortalManager to open the portals and start the cooldown. A refusal goes through fail, which
 * returns false. A BLOCKED plan goes to melt, which latches the gun and spends fluid without
 * opening anything.
 */
package com.stone.createinterdimensional.content.portal;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.barrier.BarrierRegistry;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.cloud.GunId;
import com.stone.createinterdimensional.content.emergency.SurfaceFinder;
import com.stone.createinterdimensional.content.gate.GatePortalEntity;
import com.stone.createinterdimensional.content.gate.PublicGates;
import com.stone.createinterdimensional.content.gun.Destination;
import com.stone.createinterdimensional.content.gun.HistoryEntry;
import com.stone.createinterdimensional.content.gun.JumpPlanner;
import com.stone.createinterdimensional.content.gun.LandingCheck;
import com.stone.createinterdimensional.content.gun.Penetration;
import com.stone.createinterdimensional.content.gun.PlanText;
import com.stone.createinterdimensional.content.gun.PortalGunItem;
import com.stone.createinterdimensional.content.gun.Target;
import com.stone.createinterdimensional.content.gun.Targets;
import com.stone.createinterdimensional.content.gun.TestingMultiplier;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.network.GunShotPayload;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;
import com.stone.createinterdimensional.registry.ModSounds;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Fires the portal gun: runs the cooldown, barrier and landing checks, pays the fluid cost and
 * opens the portal (or a melt effect when a barrier blocks the shot).
 *
 * <p>Every reason a shot fails is reported to the player as a {@link ModLang} line.
 */
public final class PortalFiring {

    private PortalFiring() {
    }

    /** Fire the loaded gun toward its target or programmed destination and show the outcome to the shooter. */
    public static boolean fire(ServerPlayer shooter, ItemStack gun) {
        // Runs before the cooldown test, so it happens even when the shot is then refused.
        JumpPlanner.refreshDetected(shooter, gun);
        long cooldown = PortalManager.fireCooldownLeft(shooter);
        if (cooldown > 0L) {
            // The cooldown is in ticks and shown in seconds with one decimal; for example, 30
            // ticks left shows as "1.5".
            return fail(shooter, ModLang.FIRE_RECHARGING.get(String.format("%.1f", cooldown / 20.0F)));
        }

        Target target = gun.get(ModDataComponents.TARGET);
        // The latch test comes before the target dispatch, so a latched gun refuses target shots
        // as well as destination jumps.
        if (JumpPlanner.latched(gun, Penetration.selected(shooter, gun))) {
            return fail(shooter, ModLang.BARRIER_BLOCKED.get(1)); // still latched by an earlier barrier melt
        }
        // A stored target takes priority over any programmed destination; PLAYER_GUN goes to
        // fireAtGun and every other kind is treated as a gate.
        if (target != null) {
            return target.kind() == Target.Kind.PLAYER_GUN
                    ? fireAtGun(shooter, gun, target.id())
                    : fireAtGate(shooter, gun, target.id());
        }
        Destination destination = gun.get(ModDataComponents.DESTINATION);
        JumpPlanner.Plan plan = JumpPlanner.plan(shooter, gun);
        // The landing test is skipped when no destination is programmed; a null level also passes
        // it and is reported later as BLACKLISTED.
        if (destination != null && noSafeLanding(shooter, gun,
                shooter.server.getLevel(destination.dimension()), destination.pos())) {
            return fail(shooter, ModLang.NO_SAFE_LANDING.get());
        }
        // This first barrier verdict comes from the plan alone; a second one follows once the exit
        // spot is known.
        if (plan.status() == JumpPlanner.Status.BLOCKED) {
            return melt(shooter, gun, plan);
        }
        if (!plan.canFire()) {
            return fail(shooter, reason(plan));
        }

        ServerLevel exitLevel = shooter.server.getLevel(destination.dimension());
        if (exitLevel == null) {
            return fail(shooter, ModLang.BLACKLISTED.get());
        }
        Optional<PortalPlacement.Spot> entry = PortalPlacement.findEntry(shooter, shooter.getDirection());
        if (entry.isEmpty()) {
            return fail(shooter, ModLang.FIRE_NO_ROOM.get());
        }
        // The search radius comes from the config here, while fireAtGun uses the fixed
        // FRIEND_LANDING_RADIUS.
        Optional<PortalPlacement.Spot> exit = findExit(exitLevel, destination.pos(),
                exitFacing(shooter, entry.get()), ModConfigs.get(ModConfigs.PORTAL_SAFE_LANDING_SEARCH_RADIUS),
                entry.get(), gun);
        if (exit.isEmpty()) {
            return fail(shooter, ModLang.FIRE_NO_LANDING.get());
        }
        // Checks inward barriers at the exact exit centre, which may differ from the programmed
        // position after the landing search; it can still turn a ready plan into BLOCKED or
        // another refusal.
        plan = JumpPlanner.withBarrier(plan, BarrierRegistry.blockingLevel(exitLevel, exit.get().center(),
                BarrierRegistry.Direction.IN, false), Penetration.selected(shooter, gun));
        if (plan.status() == JumpPlanner.Status.BLOCKED) {
            return melt(shooter, gun, plan);
        }
        if (!plan.canFire()) {
            return fail(shooter, reason(plan));
        }

        // Charging, the history entry, the effect, the portals and the cooldown all happen inside
        // open, in that order.
        open(shooter, gun, plan.cost(), entry.get(), exitLevel, exit.get(), HistoryEntry.Kind.JUMP);
        return true;
    }

    /**
     * Fire at another player's gun: the exit is placed next to its holder, in whatever dimension
     * they are in.
     */
    private static boolean fireAtGun(ServerPlayer shooter, ItemStack gun, String designation) {
        Targets.FoundGun found = Targets.findGun(shooter.server, designation, shooter);
        // A null result means the designated gun could not be found for this shooter, so nothing
        // is spent.
        if (found == null) {
            return fail(shooter, ModLang.TARGET_UNAVAILABLE.get(designation));
        }
        ServerPlayer holder = found.holder();
        // The destination is the holder's block position and dimension at the moment of firing, so
        // the portal follows wherever they stand now.
        Destination destination = new Destination(holder.blockPosition(), holder.level().dimension());

        // The plan is built from the shooter's own vial, carried items and testing multiplier,
        // then immediately checked against barriers around the holder.
        JumpPlanner.Plan plan = JumpPlanner.withBarrier(JumpPlanner.plan(shooter, PortalGunItem.getVial(gun),
                destination, JumpPlanner.carriedItems(shooter), TestingMultiplier.effective(shooter, gun)),
                JumpPlanner.barrierLevel(shooter, destination.dimension(), holder.position(), false),
                Penetration.selected(shooter, gun));
        // The landing result is stored in the gun only when the holder happens to stand on the
        // programmed destination; see noSafeLanding.
        if (noSafeLanding(shooter, gun, holder.serverLevel(), destination.pos())) {
            return fail(shooter, ModLang.NO_SAFE_LANDING.get());
        }
        if (plan.status() == JumpPlanner.Status.BLOCKED) {
            return melt(shooter, gun, plan);
        }
        if (!plan.canFire()) {
            return fail(shooter, reason(plan));
        }

        Optional<PortalPlacement.Spot> entry = PortalPlacement.findEntry(shooter, shooter.getDirection());
        if (entry.isEmpty()) {
            return fail(shooter, ModLang.FIRE_NO_ROOM.get());
        }
        Optional<PortalPlacement.Spot> exit = findExit(holder.serverLevel(), destination.pos(),
                exitFacing(shooter, entry.get()), FRIEND_LANDING_RADIUS, entry.get(), gun);
        if (exit.isEmpty()) {
            return fail(shooter, ModLang.FIRE_NO_LANDING.get());
        }
        // Second barrier pass, now at the chosen exit spot next to the holder.
        plan = JumpPlanner.withBarrier(plan, BarrierRegistry.blockingLevel(holder.serverLevel(),
                exit.get().center(), BarrierRegistry.Direction.IN, false), Penetration.selected(shooter, gun));
        if (plan.status() == JumpPlanner.Status.BLOCKED) {
            return melt(shooter, gun, plan);
        }
        if (!plan.canFire()) {
            return fail(shooter, reason(plan));
        }

        // The shot carries the shooter's own fluid.
        PortalFluid fluid = PortalVialItem.getPortalFluid(PortalGunItem.getVial(gun));
        // Unlike open, this path records no history entry, but it still charges the vial and
        // starts the cooldown.
        charge(shooter, gun, plan.cost());
        playShot(shooter, entry.get(), fluid);
        PortalManager.open(shooter, shooter.serverLevel(), entry.get(), holder.serverLevel(), exit.get(),
                fluid, gun.has(ModDataComponents.PORTAL_ONE_WAY_TRIP));
        PortalManager.startFireCooldown(shooter,
                (int) Math.round(ModConfigs.get(ModConfigs.GUN_COOLDOWN_SECONDS) * 20.0));
        return true;
    }

    /**
     * Fire at a public gate: a one-way portal toward the gate. No history entry is recorded.
     */
    private static boolean fireAtGate(ServerPlayer shooter, ItemStack gun, String key) {
        PublicGates.Entry gate = PublicGates.get(shooter.server, key);
        // The gate decides by the gun's designation whether it may be targeted.
        GunId id = CloudSync.id(gun);
        // A gun without an id asks the gate with a null designation, and the gate's allows decides
        // whether that passes; a missing gate is refused with the same message.
        if (gate == null || !gate.allows(id == null ? null : id.designation())) {
            return fail(shooter, ModLang.TARGET_GATE_CLOSED.get());
        }
        ServerLevel gateLevel = shooter.server.getLevel(gate.dimension());
        // The portal entity is looked up by the gate's stored id in the gate's own level; an
        // unloaded level yields null and a closed-gate refusal.
        Entity portal = gateLevel == null ? null : gateLevel.getEntity(gate.portal());
        if (!(portal instanceof GatePortalEntity gatePortal) || !gatePortal.isPassable()) {
            return fail(shooter, ModLang.TARGET_GATE_CLOSED.get());
        }
        // Flat gates get their own message, separate from closed gates.
        if (gatePortal.isFlat()) {
            return fail(shooter, ModLang.TARGET_GATE_FLAT.get());
        }

        // Cost is based on the straight-line distance to the gate portal entity, not to a block
        // position, and the configured gate discount is passed in.
        double distance = shooter.position().distanceTo(gatePortal.position());
        JumpPlanner.Plan plan = JumpPlanner.planAt(shooter, PortalGunItem.getVial(gun), gate.dimension(),
                distance, JumpPlanner.carriedItems(shooter), TestingMultiplier.effective(shooter, gun),
                ModConfigs.get(ModConfigs.GATE_GUN_DISCOUNT));
        // No exit position on the gate's side is passed to the barrier check.
        plan = JumpPlanner.withBarrier(plan, JumpPlanner.barrierLevel(shooter, gate.dimension(), null, false),
                Penetration.selected(shooter, gun));
        if (plan.status() == JumpPlanner.Status.BLOCKED) {
            return melt(shooter, gun, plan);
        }
        if (!plan.canFire()) {
            return fail(shooter, reason(plan));
        }

        // No exit spot is searched on this path; openOneWay receives only the entry and the gate
        // key.
        Optional<PortalPlacement.Spot> entry = PortalPlacement.findEntry(shooter, shooter.getDirection());
        if (entry.isEmpty()) {
            return fail(shooter, ModLang.FIRE_NO_ROOM.get());
        }
        PortalFluid fluid = PortalVialItem.getPortalFluid(PortalGunItem.getVial(gun));
        charge(shooter, gun, plan.cost());
        playShot(shooter, entry.get(), fluid);
        PortalManager.openOneWay(shooter, shooter.serverLevel(), entry.get(), fluid, key);
        PortalManager.startFireCooldown(shooter,
                (int) Math.round(ModConfigs.get(ModConfigs.GUN_COOLDOWN_SECONDS) * 20.0));
        return true;
    }

    /**
     * A barrier blocks the shot: no portal opens, the gun is latched, the fluid is still spent and
     * a melt effect is spawned at the entry spot.
     */
    private static boolean melt(ServerPlayer shooter, ItemStack gun, JumpPlanner.Plan plan) {
        // The gun is latched before any fluid or room test, so even a melt that fails for lack of
        // fluid or room leaves the gun latched.
        JumpPlanner.latch(gun, plan.power());
        // When the vial cannot cover the cost, nothing is charged, no melt effect spawns and the
        // call returns false.
        if (plan.cost() > plan.available()) { // not enough fluid to pay for the melt
            return fail(shooter, ModLang.FIRE_NOT_ENOUGH.get(
                    PlanText.formatInt(plan.cost()), PlanText.formatInt(plan.available())));
        }
        Optional<PortalPlacement.Spot> entry = PortalPlacement.findEntry(shooter, shooter.getDirection());
        if (entry.isEmpty()) {
            return fail(shooter, ModLang.FIRE_NO_ROOM.get());
        }
        PortalFluid fluid = PortalVialItem.getPortalFluid(PortalGunItem.getVial(gun));
        charge(shooter, gun, plan.cost());
        playShot(shooter, entry.get(), fluid); // the shot is still heard and seen
        PortalMeltEntity.spawn(shooter.serverLevel(), entry.get(), fluid);
        shooter.displayClientMessage(ModLang.BARRIER_MELTED.get(plan.barrier()).withColor(0xFF5555), true);
        playError(shooter);
        PortalManager.startFireCooldown(shooter,
                (int) Math.round(ModConfigs.get(ModConfigs.GUN_COOLDOWN_SECONDS) * 20.0));
        // Returns true although no portal opened, because fluid was spent and the cooldown
        // started.
        return true;
    }

    /**
     * Does not check the balance; callers only charge after the plan or melt check has confirmed
     * the cost fits the available fluid.
     */
    private static void charge(ServerPlayer player, ItemStack gun, int cost) {
        ItemStack vial = PortalGunItem.getVial(gun);
        PortalFluid fluid = PortalVialItem.getPortalFluid(vial);
        // Creative fluid is charged the same way here; only open leaves the spend out of the
        // history.
        PortalGunItem.setVial(gun, PortalVialItem.withContents(vial, fluid,
                PortalVialItem.getAmount(vial) - cost));
        // Stamps wall-clock milliseconds, not game ticks.
        gun.set(ModDataComponents.LAST_USED, System.currentTimeMillis());
    }

    /** Open a portal from the shooter to a spot on the surface above them. */
    public static boolean fireSurface(ServerPlayer shooter, ItemStack gun) {
        JumpPlanner.refreshDetected(shooter, gun);
        long cooldown = PortalManager.fireCooldownLeft(shooter);
        if (cooldown > 0L) {
            return fail(shooter, ModLang.FIRE_RECHARGING.get(String.format("%.1f", cooldown / 20.0F)));
        }
        if (JumpPlanner.latched(gun, Penetration.selected(shooter, gun))) {
            return fail(shooter, ModLang.BARRIER_BLOCKED.get(1));
        }

        // The surface jump has no stored target or destination; its plan also carries the barrier
        // verdict used just below.
        JumpPlanner.Plan plan = JumpPlanner.surfacePlan(shooter, gun);
        if (plan.status() == JumpPlanner.Status.BLOCKED) {
            return melt(shooter, gun, plan);
        }
        if (!plan.canFire()) {
            return fail(shooter, reason(plan));
        }
        Optional<PortalPlacement.Spot> entry = PortalPlacement.findEntry(shooter, shooter.getDirection());
        if (entry.isEmpty()) {
            return fail(shooter, ModLang.FIRE_NO_ROOM.get());
        }

        ServerLevel level = shooter.serverLevel();
        BlockPos here = shooter.blockPosition();
        Direction exitFacing = exitFacing(shooter, entry.get());
        // Searches at the shooter's x and z starting from their feet height, within the configured
        // safe-landing radius.
        Optional<Vec3> top = SurfaceFinder.findPortalSpot(level, here.getX(), here.getZ(), here.getY(),
                ModConfigs.get(ModConfigs.PORTAL_SAFE_LANDING_SEARCH_RADIUS), exitFacing);
        if (top.isEmpty()) {
            return fail(shooter, ModLang.SURFACE_NONE.get());
        }
        // Refuses when the shooter is already on the surface: a spot at most one block above their
        // feet and within Manhattan distance 3. For example, with feet at (10,64,10) and a spot in
        // block (11,65,10), the distance is 2 and the shot is refused.
        if (top.get().y <= here.getY() + 1 && BlockPos.containing(top.get()).distManhattan(here) <= 3) {
            return fail(shooter, ModLang.SURFACE_ALREADY.get());
        }
        // The exit stays in the shooter's own level and is always an upright spot facing the
        // computed exit direction.
        open(shooter, gun, plan.cost(), entry.get(), level,
                PortalPlacement.Spot.upright(top.get(), exitFacing), HistoryEntry.Kind.SURFACE);
        return true;
    }

    /**
     * The facing of the exit portal: a FREE entry keeps its own facing, any other entry uses the
     * direction the shooter is looking.
     */
    private static Direction exitFacing(ServerPlayer shooter, PortalPlacement.Spot entry) {
        return entry.orientation() == PortalEntity.Orientation.FREE
                ? entry.facing() : shooter.getDirection();
    }

    /**
     * Where the portal opens on the far side. Without safe landing the exit is the bare target; a
     * floor entry looks for a ceiling exit above the target with safe ground below it; any other
     * entry uses the usual safe-landing search within {@code radius}.
     */
    private static Optional<PortalPlacement.Spot> findExit(ServerLevel level, BlockPos target, Direction facing,
                                                           int radius, PortalPlacement.Spot entry, ItemStack gun) {
        // An absent SAFE_LANDING component counts as on; when it is off, the exit is placed at the
        // target's bottom centre with no safety search.
        if (!gun.getOrDefault(ModDataComponents.SAFE_LANDING, true)) {
            return Optional.of(PortalPlacement.Spot.upright(Vec3.atBottomCenterOf(target), facing));
        }
        if (entry.orientation() == PortalEntity.Orientation.FLOOR) {
            // For a floor entry, a ceiling spot is searched above the target, then dropped unless
            // safeBelow passes down to the configured depth, leaving the Optional empty.
            return PortalPlacement.ceilingExit(level, target, facing,
                    ModConfigs.get(ModConfigs.PORTAL_CEILING_SEARCH_HEIGHT), ModConfigs.get(ModConfigs.PORTAL_FREE_EXIT_HEIGHT))
                    .filter(spot -> PortalPlacement.safeBelow(
                            level, spot.center(), ModConfigs.get(ModConfigs.PORTAL_SAFE_LANDING_DEPTH)));
        }
        return PortalPlacement.findLanding(level, target, facing, radius);
    }

    /**
     * True when safe landing is on, the entry is a floor portal and {@code target} fails the
     * {@link LandingCheck}. When {@code target} is the gun's programmed destination, the result is
     * stored in the gun.
     */
    private static boolean noSafeLanding(ServerPlayer shooter, ItemStack gun, ServerLevel level, BlockPos target) {
        // Off or unavailable checks report "not unsafe", so callers go on to their normal
        // placement logic.
        if (level == null || !gun.getOrDefault(ModDataComponents.SAFE_LANDING, true)) {
            return false;
        }
        // Recomputes the entry with the same call the callers make later, so the floor test
        // matches the entry actually used.
        Optional<PortalPlacement.Spot> entry = PortalPlacement.findEntry(shooter, shooter.getDirection());
        // Only floor entries are checked here.
        if (entry.isEmpty() || entry.get().orientation() != PortalEntity.Orientation.FLOOR) {
            return false;
        }
        boolean safe = LandingCheck.safeAt(level, target, shooter.getDirection());
        Destination programmed = gun.get(ModDataComponents.DESTINATION);
        // The result is cached only when both position and dimension equal the programmed
        // destination, so shots at a moving holder usually store nothing.
        if (programmed != null && programmed.pos().equals(target)
                && programmed.dimension().equals(level.dimension())) {
            gun.set(ModDataComponents.LANDING_CHECK, new LandingCheck(programmed, safe));
        }
        return !safe;
    }

    /** Pay, leave the history trail, play the shot, and open the pair of mouths. */
    private static void open(ServerPlayer shooter, ItemStack gun, int cost, PortalPlacement.Spot entry,
                             ServerLevel exitLevel, PortalPlacement.Spot exit, HistoryEntry.Kind kind) {
        PortalFluid fluid = PortalVialItem.getPortalFluid(PortalGunItem.getVial(gun));
        // Creative fluid records no spend in the history.
        boolean creative = fluid.isCreative();
        charge(shooter, gun, cost);
        HistoryEntry.record(gun, shooter,
                new Destination(BlockPos.containing(exit.center().subtract(0, 1, 0)), exitLevel.dimension()),
                HistoryEntry.here(shooter), kind, creative ? 0 : cost);
        playShot(shooter, entry, fluid);
        PortalManager.open(shooter, shooter.serverLevel(), entry, exitLevel, exit,
                fluid, gun.has(ModDataComponents.PORTAL_ONE_WAY_TRIP));
        // Seconds are converted to ticks and rounded; for example, 1.25 s becomes 25 ticks and
        // 0.33 s becomes 7.
        PortalManager.startFireCooldown(shooter,
                (int) Math.round(ModConfigs.get(ModConfigs.GUN_COOLDOWN_SECONDS) * 20.0));
    }

    /**
     * Maps each plan status to its refusal line; READY maps to an empty line.
     */
    private static net.minecraft.network.chat.MutableComponent reason(JumpPlanner.Plan plan) {
        return switch (plan.status()) {
            case NO_DESTINATION -> ModLang.NO_DESTINATION.get();
            case NO_VIAL -> ModLang.FIRE_NO_FLUID.get();
            case BLACKLISTED -> ModLang.BLACKLISTED.get();
            // The message shows the configured minimum distance, not the actual distance to the
            // destination.
            case TOO_CLOSE -> ModLang.TOO_CLOSE.get(PlanText.formatInt(ModConfigs.get(ModConfigs.COST_MIN_DISTANCE)));
            case BLUE_CROSS_DIMENSION -> ModLang.BLUE_CROSS_DIMENSION.get();
            case NOT_ENOUGH_FLUID -> ModLang.FIRE_NOT_ENOUGH.get(
                    PlanText.formatInt(plan.cost()), PlanText.formatInt(plan.available()));
            case BLOCKED -> ModLang.BARRIER_BLOCKED.get(plan.barrier());
            case NO_SAFE_LANDING -> ModLang.NO_SAFE_LANDING.get();
            case READY -> Component.empty();
        };
    }

    private static boolean fail(ServerPlayer player, net.minecraft.network.chat.MutableComponent message) {
        // The colour 0xFF5555 is red, and the true flag puts the line on the action bar instead of
        // in chat.
        player.displayClientMessage(message.withColor(0xFF5555), true);
        playError(player);
        // Always false, so callers can return this call directly as their own result.
        return false;
    }

    /** Plays the gun's fire sound at the shooter's eye height. */
    public static void playFire(ServerPlayer shooter) {
        // A null player argument makes the sound play for every nearby listener, including the
        // shooter.
        shooter.serverLevel().playSound(null, shooter.getX(), shooter.getEyeY(), shooter.getZ(),
                ModSounds.GUN_FIRE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Fixed landing-search radius used only when firing at another player's gun, in place of the
     * configured safe-landing radius.
     */
    private static final int FRIEND_LANDING_RADIUS = 3;

    /** Plays the fire sound and sends the shot effect to every player within 96 blocks. */
    private static void playShot(ServerPlayer shooter, PortalPlacement.Spot entry, PortalFluid fluid) {
        playFire(shooter);
        // The effect is drawn at the entry portal's centre, sent as floats along with the fluid's
        // enum ordinal.
        Vec3 muzzle = entry.center();
        GunShotPayload sight = new GunShotPayload(
                shooter.getId(), (float) muzzle.x, (float) muzzle.y, (float) muzzle.z, fluid.ordinal());
        // Only players in the shooter's level are considered, so watchers in other dimensions
        // never receive the effect.
        for (ServerPlayer watcher : shooter.serverLevel().players()) {
            // Compares squared distances against 96 × 96 = 9216 to avoid a square root.
            if (watcher.distanceToSqr(shooter) <= 96 * 96) {
                PacketDistributor.sendToPlayer(watcher, sight);
            }
        }
    }

    /** Plays the gun's error sound to the player alone. */
    public static void playError(ServerPlayer player) {
        // playNotifySound is heard only by this player, unlike playFire.
        player.playNotifySound(ModSounds.GUN_ERROR.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }
}
