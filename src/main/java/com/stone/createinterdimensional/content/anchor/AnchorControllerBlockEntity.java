package com.stone.createinterdimensional.content.anchor;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.stone.createinterdimensional.client.anchor.AnchorClientHooks;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Dimensional Anchor controller.
 *
 * <p>Driven by the shaft's RPM, it warms up while its tanks hold enough portal
 * liquid and then moves the structure to its destination.
 *
 * <p>States: {@code IDLE -> FILLING -> WARMUP -> SEALED -> TELEPORTING}.
 * */
public class AnchorControllerBlockEntity extends KineticBlockEntity {

    public static final int MIN_RADIUS = 1;
    public static final int DEFAULT_RADIUS = 10;
    /** Re-run the server checks this often while armed. */
    private static final int CHECK_TICKS = 100;
    /** Ticks spent SEALED before the move starts. */
    private static final int SEAL_TICKS = 20;

    /** Sentinel for {@link #required()}: the fuel cost is not known yet. */
    public static final int COST_UNKNOWN = -1;
    /** Sentinel for {@link #required()}: the cost rules do not allow this move. */
    public static final int COST_NOT_ALLOWED = -2;

    /**
     * Order matters: settingsLocked() and stop() compare ordinals against WARMUP, so a new phase
     * placed before WARMUP would stay editable and stoppable.
     */
    public enum Phase { IDLE, FILLING, WARMUP, SEALED, TELEPORTING, COLLAPSING, POPPING }

    /** Why the machine last gave up. */
    public enum Failure { NONE, RAN_DRY, BROKEN, CHECKS }

    // Saved.
    private Phase phase = Phase.IDLE;
    /**
     * Always within 0..1; setProgress() and read() clamp it.
     */
    private float progress;
    private int radius = DEFAULT_RADIUS;
    @Nullable
    private GlobalPos destination;
    @Nullable
    private UUID owner;
    /** Set by START, cleared by STOP, a failure or the teleport hand-off. */
    private boolean armed;
    /** Only mode 1 exists. */
    private int mode = 1;
    /** When on, the teleport target is swapped for the safest spot around {@link #destination}. See {@link AnchorLanding}. */
    private boolean safeLanding = true;
    /** The block the pad actually lands on, or null until the next search finds one. */
    @Nullable
    private BlockPos landing;
    /** Recompute the landing before trusting it again. */
    private boolean landingDirty = true;
    /** Where you have been, for the passengers' return. Anchor-scoped: this controller shows only its own. */
    private List<AnchorHistory.Entry> history = List.of();
    /** Who last armed this portal. Persists across save. */
    @Nullable
    private UUID startedBy;
    private String startedByName = "";

    /** Gap between the foot and the ground at the target; NO_GAP when unknown. */
    public static final int NO_GAP = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE marks "unknown"; a real gap never takes that value.
     */
    private int footGap = NO_GAP;
    /** Landing height relative to the declared destination. */
    private int landingOffset;

    // Derived.
    private AnchorStatus status = AnchorStatus.EMPTY;
    private AnchorChecks.Result checks = AnchorChecks.Result.NONE;
    private Failure failure = Failure.NONE;
    /**
     * Negative values are the cost sentinels; non-negative values are mB.
     */
    private int required = COST_UNKNOWN;
    private boolean structureDirty = true;
    private boolean checksDirty = true;
    /** Controller positions of every tank group on the cuboid face. */
    private List<BlockPos> groupPositions = List.of();
    private float sentProgress;
    /** Set while the shaft turns, but below the minimum RPM, mid-warm-up. */
    private boolean stalled;
    private int stallTicks;
    private int sealTicks;
    private int checkCountdown;
    /** True while the tanks are empty; the stress is then multiplied by the configured factor. */
    private boolean empty = true;
    /** Id of the move in flight, if any. */
    @Nullable
    private UUID move;
    /** True while this machine is drawing its portal liquid from the tank. */
    private boolean draining;
    /** Drain rate in mB per second while {@link #draining} is true. */
    private float drainRate;
    /** Client-side ease towards {@link #progress}. */
    private float shownProgress;
    private float shownProgressPrev;

    // -----------------------------------------------------------------
    // Needle
    //
    // Eases towards the RPM-mapped target instead of snapping: it passes
    // the setpoint and settles on it.
    // -----------------------------------------------------------------

    /** Resting angle: pointing down-left, cold. */
    private float needle = DIAL_MIN;
    /**
     * Needle state is client-only and is not written to NBT, so it starts at rest after a load.
     */
    private float needlePrev = DIAL_MIN;
    private float needleSpeed;

    /** Needle sweep, degrees. 0 is straight up, negative is left. */
    public static final float DIAL_MIN = -135f;
    public static final float DIAL_SPAN = 270f;
    /** RPM that pins the needle full over. */
    public static final float DIAL_MAX_RPM = 256f;

    /** Spring rate. */
    private static final float NEEDLE_OMEGA = 12f;
    /** Under-damped so the needle rings past and settles. */
    private static final float NEEDLE_DAMPING = 0.8f;

    public AnchorControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // Lazy ticks come every 20 ticks, so the server rescans the structure about once a second,
        // as well as whenever it is marked dirty.
        setLazyTickRate(20);
    }

    public Direction facing() {
        return getBlockState().getValue(HorizontalKineticBlock.HORIZONTAL_FACING);
    }

    public void markStructureDirty() {
        structureDirty = true;
    }

    // -----------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------

    @Override
    public void initialize() {
        super.initialize();
        // Forces a rescan on the first server tick after load.
        structureDirty = true;
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        if (level != null && !level.isClientSide()) {
            rescan();
        }
    }

    public void rescan() {
        if (level == null) {
            return;
        }
        AnchorStatus found = AnchorStructure.scan(level, worldPosition, facing());
        List<BlockPos> groups = new ArrayList<>();
        for (AnchorTankBlockEntity g : AnchorStructure.groups(level, worldPosition, facing())) {
            groups.add(g.getBlockPos());
        }
        // Positions are kept rather than block entities. groups() resolves them again on each call
        // and skips anything that is no longer a tank controller.
        groupPositions = groups;
        if (!found.equals(status)) {
            // A shape change re-derives the route, so the checks must re-run.
            // A change that keeps the nav does not.
            if (found.nav() == null || !found.nav().equals(status.nav())) {
                checksDirty = true;
            }
            status = found;
            notifyUpdate();
        }
    }

    private List<AnchorTankBlockEntity> groups() {
        List<AnchorTankBlockEntity> list = new ArrayList<>(groupPositions.size());
        if (level == null) {
            return list;
        }
        for (BlockPos p : groupPositions) {
            if (level.getBlockEntity(p) instanceof AnchorTankBlockEntity tank && tank.isController()) {
                list.add(tank);
            }
        }
        return list;
    }

    /** Total portal liquid stored on the face, in mB. */
    public int stored() {
        int sum = 0;
        for (AnchorTankBlockEntity g : groups()) {
            sum += g.groupTank().getFluidAmount();
        }
        return sum;
    }

    /** Total capacity on the face, in mB. */
    public int capacity() {
        int sum = 0;
        for (AnchorTankBlockEntity g : groups()) {
            sum += g.groupTank().getCapacity();
        }
        return sum;
    }

    public AnchorStatus status() {
        return status;
    }

    public boolean isAssembled() {
        return status.assembled();
    }

    public boolean structureOk() {
        return status.assembled() && status.issues().isEmpty();
    }

    // -----------------------------------------------------------------
    // Tick
    // -----------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (level == null) {
            return;
        }
        if (level.isClientSide()) {
            shownProgressPrev = shownProgress;
            // Closes 30% of the remaining gap each tick. From 0 towards 1 that is 0.3, 0.51, 0.657
            // and so on; the snap below stops the approach from never quite arriving.
            shownProgress += (progress - shownProgress) * 0.3f;
            if (Math.abs(progress - shownProgress) < 1.0E-4f) {
                shownProgress = progress;
            }
            tickNeedle();
            AnchorClientHooks.controllerTick(this);
            return;
        }
        if (structureDirty) {
            structureDirty = false;
            rescan();
        }
        if (phase == Phase.TELEPORTING) {
            // Returns before the fuel, link and drain logic, so none of that runs during a move. A
            // null move or one the server no longer tracks ends the phase.
            if (move == null || !AnchorMoves.isMoving(level.getServer(), move)) {
                teleportFinished(move);
            }
            setDraining(false, 0f);
            return;
        }

        AnchorCost.Params p = ModConfigs.anchorParams();
        int stored = stored();
        int capacity = capacity();
        updateEmpty(stored == 0);
        updateRequired();

        boolean turning = getSpeed() != 0;
        boolean fast = turning && rpm() >= p.minRpm();

        // Count the ticks spent warming up below the minimum RPM.
        if (phase == Phase.WARMUP && !fast) {
            stallTicks++;
        } else {
            stallTicks = 0;
        }
        // Stalled, as shown on the HUD, means turning but too slow. A fully stopped shaft is not
        // reported as stalled.
        boolean nowStalled = phase == Phase.WARMUP && turning && !fast;
        if (nowStalled != stalled) {
            stalled = nowStalled;
            notifyUpdate();
        }

        // The grace period is configured in seconds and counted in ticks. For example, 5 seconds
        // means more than 100 stalled ticks.
        boolean interrupted = !turning
            || (phase == Phase.WARMUP
                && stallTicks > ModConfigs.get(ModConfigs.ANCHOR_STALL_GRACE_SECONDS) * 20);
        // SEALED keeps holding even when the shaft stops, so a stop during the seal second neither
        // unlinks the tanks nor starts draining. In the other phases, a stopped shaft or a stall
        // past the grace period releases the hold.
        boolean holding = status.assembled() && (!interrupted || phase == Phase.SEALED);

        // Link every tank group on the face while the anchor holds.
        for (AnchorTankBlockEntity g : groups()) {
            // Called every tick, so each group follows the current hold state.
            g.linkedBy(holding);
        }

        // Portal liquid drains from the tanks while the anchor is not holding.
        if (holding || stored <= 0) {
            setDraining(false, 0f);
        } else {
            // Drain the whole capacity across the configured duration. The floor guards
            // against a degenerate duration.
            setDraining(true, (float) (capacity / Math.max(0.05, p.drainSeconds())));
        }

        // Checks only run while armed and before sealing. SEALED acts on the last verdict.
        if (armed && (phase == Phase.FILLING || phase == Phase.WARMUP)) {
            runChecks();
        }

        switch (phase) {
            case IDLE:
                if (armed) {
                    setPhase(Phase.FILLING);
                }
                break;
            case FILLING:
                if (!armed) {
                    setPhase(Phase.IDLE);
                } else if (ready(stored, fast)) {
                    setProgress(0f);
                    setPhase(Phase.WARMUP);
                }
                break;
            case WARMUP:
                if (!armed) {
                    setProgress(0f);
                    setPhase(Phase.IDLE);
                } else if (!structureOk() || destination == null || required < 0) {
                    fail(Failure.BROKEN);
                } else {
                    double next = progress;
                    if (fast) {
                        next += AnchorCost.progressPerTick(p, rpm(), radius);
                    }
                    next = AnchorCost.capProgress(next, stored, required);
                    // This is tested before the new progress is stored, so a dry tank ends the
                    // warm-up instead of recording further progress.
                    if (stored == 0 && required > 0) {
                        fail(Failure.RAN_DRY);
                    } else {
                        setProgress((float) next);
                        // Full progress alone is not enough to seal: the stored liquid must still
                        // cover the cost on this tick.
                        if (next >= 1.0 && stored >= required) {
                            sealTicks = 0;
                            setPhase(Phase.SEALED);
                        }
                    }
                }
                break;
            case SEALED:
                // Wait SEAL_TICKS, then start the move. With safe landing on, a failed
                // start searches the landing again and retries once.
                if (++sealTicks >= SEAL_TICKS) {
                    // Uses the cost derived earlier on this tick.
                    AnchorChecks.Result result = AnchorMoves.start(this, required);
                    // A failed start with safe landing on gets a single retry at a freshly
                    // searched landing. Because the price follows effectiveTarget(), the cost is
                    // recomputed and the retry only happens if the stored fluid still covers it.
                    // Otherwise the first failure is kept.
                    if (!result.ok() && safeLanding && researchLanding()) {
                        int cost = computeRequired();
                        result = cost >= 0 && stored() >= cost ? AnchorMoves.start(this, cost) : result;
                    }
                    // Starting the move can remove this block entity. A removed entity is left
                    // alone rather than switched into a failure.
                    if (!result.ok() && !isRemoved()) {
                        // The move could not start: keep the reason and give up.
                        checks = result;
                        fail(Failure.CHECKS);
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean ready(int stored, boolean fast) {
        return armed
            && ModConfigs.get(ModConfigs.ANCHOR_ENABLED)
            && structureOk()
            && destination != null
            && required >= 0
            && stored >= required
            && stored > 0
            && fast
            && checks.ok()
            && !checksDirty;
    }

    private void fail(Failure why) {
        failure = why;
        // Clearing armed keeps IDLE from moving straight back to FILLING. The failure reason is
        // kept until the next start().
        armed = false;
        setProgress(0f);
        setPhase(Phase.IDLE);
        notifyUpdate();
    }

    private void runChecks() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Counts down once per call, so while armed in FILLING or WARMUP the checks run every
        // CHECK_TICKS ticks, or at once when something marked them dirty. A fresh entity starts at
        // zero, so its first call runs.
        if (--checkCountdown > 0 && !checksDirty) {
            return;
        }
        checkCountdown = CHECK_TICKS;
        checksDirty = false;

        ServerLevel dest = destination == null
            ? null
            : serverLevel.getServer().getLevel(destination.dimension());
        BlockPos nav = status.nav();
        if (nav != null) {
            AnchorMoves.addTickets(serverLevel, nav, radius);
            if (dest != null && destination != null) {
                // Keep the destination loaded; with safe landing on, the whole search area.
                AnchorMoves.addTickets(
                        dest, destination.pos(),
                        safeLanding ? AnchorLanding.areaRadius(radius) : radius
                );
            }
        }

        AnchorChecks.Result result;
        // Analysed once after the tickets are added; reused below for the gap.
        AnchorFoot.Foot foot = nav == null ? AnchorFoot.Foot.NONE : AnchorFoot.analyse(serverLevel, nav, radius);
        if (nav == null) {
            result = AnchorChecks.Result.NONE;
        } else if (safeLanding && destination != null && dest != null && (landingDirty || landing == null || !checks.ok())) {
            // Search for a landing. While its chunks are not loaded the result proves
            // nothing, so refuse with NOT_LOADED until they are.
            AnchorLanding.Result found = AnchorLanding.find(
                serverLevel, nav, dest, destination.pos(), radius,
                status.portalFluid() == PortalFluid.INTRADIMENSIONAL, owner, false, foot
            );
            if (found.notLoaded()) {
                // landingDirty stays set, so the next round searches again. The NOT_LOADED verdict
                // also keeps ready() false until then.
                result = new AnchorChecks.Result(java.util.List.of(AnchorChecks.Problem.NOT_LOADED), 0, java.util.List.of());
            } else {
                landingDirty = false;
                setLanding(found.landing());
                result = landing == null
                    ? new AnchorChecks.Result(java.util.List.of(AnchorChecks.Problem.NO_LANDING), 0, java.util.List.of())
                    : AnchorChecks.check(serverLevel, nav, dest, landing, radius,
                            status.portalFluid() == PortalFluid.INTRADIMENSIONAL, owner, false);
            }
        } else {
            GlobalPos target = effectiveTarget();
            result = AnchorChecks.check(
                serverLevel, nav, dest,
                target == null ? null : target.pos(), radius,
                status.portalFluid() == PortalFluid.INTRADIMENSIONAL, owner, false
            );
        }
        // The gap is measured at the effective target, and only while its chunks are loaded.
        GlobalPos target = effectiveTarget();
        int gap = NO_GAP;
        int offset = 0;
        if (foot.built() && target != null && dest != null
                && AnchorChecks.chunksLoaded(dest, target.pos(), radius + 2)) {
            gap = AnchorFoot.footGap(dest, foot, target.pos());
            // Where the chosen safe spot sits relative to the declared destination. Zero when safe landing is off
            // (they match).
            offset = destination == null ? 0 : target.pos().getY() - destination.pos().getY();
        }
        if (gap != footGap || offset != landingOffset) {
            footGap = gap;
            landingOffset = offset;
            notifyUpdate();
        }
        if (!result.equals(checks)) {
            checks = result;
            notifyUpdate();
        }
    }

    /** Searches the landing again. False when none was found. */
    private boolean researchLanding() {
        if (!(level instanceof ServerLevel serverLevel) || destination == null || status.nav() == null) {
            return false;
        }
        ServerLevel dest = serverLevel.getServer().getLevel(destination.dimension());
        if (dest == null) {
            return false;
        }
        AnchorLanding.Result found = AnchorLanding.find(
            serverLevel, status.nav(), dest, destination.pos(), radius,
            status.portalFluid() == PortalFluid.INTRADIMENSIONAL, owner, true
        );
        // Keep whatever the search returned, including no landing at all.
        setLanding(found.landing());
        return landing != null;
    }

    private void setLanding(@Nullable BlockPos spot) {
        if (spot == null ? landing != null : !spot.equals(landing)) {
            landing = spot;
            notifyUpdate();
        }
    }

    /**
     * Where the portal lands: the configured destination when safe landing is off, else the chosen
     * safe spot, or null while none has been found.
     */
    @Nullable
    public GlobalPos effectiveTarget() {
        if (destination == null) {
            return null;
        }
        if (!safeLanding) {
            return destination;
        }
        return landing == null ? null : GlobalPos.of(destination.dimension(), landing);
    }

    public boolean safeLanding() {
        return safeLanding;
    }

    /** The block the pad lands on, or null until a search has found one. */
    @Nullable
    public BlockPos landing() {
        return landing;
    }

    public void setSafeLanding(boolean on) {
        if (settingsLocked() || on == safeLanding) {
            return;
        }
        safeLanding = on;
        landingDirty = true;
        checksDirty = true;
        if (!on) {
            // Turning safe landing off drops the landing, so effectiveTarget() falls back to the
            // destination itself.
            landing = null;
        }
        notifyUpdate();
    }

    // -----------------------------------------------------------------
    // Cost
    // -----------------------------------------------------------------

    private void updateRequired() {
        int cost = computeRequired();
        if (cost != required) {
            required = cost;
            notifyUpdate();
        }
    }

    /**
     * The fluid needed for an anchor move here, or a sentinel:
     * {@link #COST_UNKNOWN} while the route or destination is unknown, {@link #COST_NOT_ALLOWED}
     * when the cost rules do not allow the move.
     * */
    public int computeRequired() {
        PortalFluid fluid = status.portalFluid();
        BlockPos nav = status.nav();
        // A safe relink lands elsewhere near the destination, so price the real path (the landing).
        // Falls back to the destination when no landing has been found yet.
        GlobalPos target = effectiveTarget();
        if (target == null) {
            target = destination;
        }
        if (fluid == null || target == null || nav == null || level == null) {
            return COST_UNKNOWN;
        }
        // A cross-dimension trip is priced with a distance of 0 and the cross flag. For example, a
        // same-dimension trip from (0,64,0) to (30,64,40) is priced at 50 blocks.
        boolean cross = target.dimension() != level.dimension();
        double distance = cross
            ? 0
            : Math.sqrt(nav.distSqr(target.pos()));
        AnchorCost.Cost cost = AnchorCost.cost(
            ModConfigs.anchorParams(), ModConfigs.costParams(),
            kind(fluid), cross, distance, radius
        );
        // Any non-OK status maps to COST_NOT_ALLOWED and the mB value is dropped. Both sentinels
        // are negative, so callers test required >= 0.
        return cost.status() == AnchorCost.Status.OK ? cost.mB() : COST_NOT_ALLOWED;
    }

    public static AnchorCost.Fluid kind(PortalFluid fluid) {
        return switch (fluid) {
            case INTRADIMENSIONAL -> AnchorCost.Fluid.BLUE;
            case INTERDIMENSIONAL -> AnchorCost.Fluid.GREEN;
            case CREATIVE -> AnchorCost.Fluid.CREATIVE;
        };
    }

    // -----------------------------------------------------------------
    // Teleport hand-off
    // -----------------------------------------------------------------

    public void beginTeleport(UUID move) {
        this.move = move;
        // Disarmed at hand-off, so when teleportFinished() returns to IDLE the machine stays
        // there.
        armed = false;
        setDraining(false, 0f);
        setPhase(Phase.TELEPORTING);
    }

    /** The move is over or lost: forget it and return to IDLE. */
    public void teleportFinished(@Nullable UUID move) {
        this.move = null;
        setProgress(0f);
        setPhase(Phase.IDLE);
    }

    /**
     * The move has arrived: clear the whole machine back to a clean IDLE slate.
     */
    public void arrived() {
        // Sets the fields directly. structureDirty makes the next server tick rescan. Radius, safe
        // landing, owner and history are kept.
        phase = Phase.IDLE;
        progress = 0f;
        sentProgress = 0f;
        armed = false;
        move = null;
        // The trip is done, so the destination is cleared.
        destination = null;
        landing = null;
        landingDirty = true;
        failure = Failure.NONE;
        checks = AnchorChecks.Result.NONE;
        structureDirty = true;
        // The surroundings have changed: re-scan and re-check before trusting any prior verdict.
        checksDirty = true;
    }

    // -----------------------------------------------------------------
    // Settings
    // -----------------------------------------------------------------

    /** With owner-only on, only the owner or an operator may edit. */
    public boolean canEdit(Player player) {
        // Permission level 2 is the operator level. With no owner recorded, anyone may edit.
        return !ModConfigs.get(ModConfigs.ANCHOR_OWNER_ONLY)
            || owner == null
            || owner.equals(player.getUUID())
            || player.hasPermissions(2);
    }

    /** True once warm-up has begun: the settings are fixed. */
    public boolean settingsLocked() {
        // Relies on the declaration order of Phase: WARMUP and every later phase, including
        // SEALED, TELEPORTING, COLLAPSING and POPPING, count as locked. Reordering the enum
        // changes which settings can still be edited.
        return phase.ordinal() >= Phase.WARMUP.ordinal();
    }

    public Phase phase() {
        return phase;
    }

    public void setPhase(Phase phase) {
        if (this.phase != phase) {
            this.phase = phase;
            notifyUpdate();
        }
    }

    public float progress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Sync to clients only on a 1% change, or on reaching 0 or 1.
        this.progress = Mth.clamp(progress, 0f, 1f);
        setChanged();
        // For example, with 0.50 last sent, 0.505 is not sent but 0.51 is. Going from 0.995 to 1.0
        // is still sent, so clients see the exact ends.
        if (Math.abs(this.progress - sentProgress) >= 0.01f
            || (this.progress != sentProgress && (this.progress == 0f || this.progress == 1f))) {
            sentProgress = this.progress;
            sendData();
        }
    }

    /** Eases the angle towards the RPM-mapped target, client only. */
    private void tickNeedle() {
        // For example, 128 RPM gives −135 + 270 · 0.5 = 0°, straight up. 256 RPM or more pins the
        // needle at +135°.
        float target = DIAL_MIN + DIAL_SPAN * Math.min(1f, rpm() / DIAL_MAX_RPM);
        // One tick in seconds, at 20 ticks per second.
        float dt = 0.05f;
        needlePrev = needle;
        // Damped spring a = ω²(target − x) − 2ζω·v, with ζ = 0.8 < 1, so the needle overshoots and
        // then settles. Speed is updated before position, which keeps the step stable at ω·dt =
        // 0.6.
        float a = NEEDLE_OMEGA * NEEDLE_OMEGA * (target - needle)
                - 2f * NEEDLE_DAMPING * NEEDLE_OMEGA * needleSpeed;
        needleSpeed += a * dt;
        needle += needleSpeed * dt;
    }

    /** Needle angle for {@code partialTick}. */
    public float needleAngle(float partialTick) {
        return needlePrev + (needle - needlePrev) * partialTick;
    }

    /** Progress the bar draws, eased for {@code partialTick}. Client only. */
    public float shownProgress(float partialTick) {
        return shownProgressPrev + (shownProgress - shownProgressPrev) * partialTick;
    }

    public boolean isDraining() {
        return draining;
    }

    public float drainRate() {
        return drainRate;
    }

    public void setDraining(boolean draining, float mbPerSecond) {
        mbPerSecond = Math.max(0f, mbPerSecond);
        // Rate changes of 0.5 mB/s or less are not synced. Negative rates are clamped to zero
        // above.
        if (this.draining != draining || Math.abs(drainRate - mbPerSecond) > 0.5f) {
            this.draining = draining;
            drainRate = mbPerSecond;
            notifyUpdate();
        }
    }

    public int radius() {
        return radius;
    }

    public static int maxRadius() {
        return ModConfigs.get(ModConfigs.ANCHOR_MAX_RADIUS);
    }

    public void setRadius(int value) {
        // The value is clamped before the unchanged test, so an out-of-range request that clamps
        // to the current radius is ignored. Stress depends on radius, so it is pushed again.
        int clamped = Mth.clamp(value, MIN_RADIUS, maxRadius());
        if (clamped == radius || settingsLocked()) {
            return;
        }
        radius = clamped;
        checksDirty = true;
        landingDirty = true;
        updateStress();
        notifyUpdate();
    }

    @Nullable
    public GlobalPos destination() {
        return destination;
    }

    public void setDestination(@Nullable GlobalPos destination) {
        if (settingsLocked()) {
            return;
        }
        this.destination = destination;
        checksDirty = true;
        landingDirty = true;
        notifyUpdate();
    }

    public int mode() {
        return mode;
    }

    public void setMode(int mode) {
        // Only mode 1 is accepted; any other value is ignored.
        if (mode != 1 || settingsLocked()) {
            return;
        }
        this.mode = 1;
        notifyUpdate();
    }

    /** START: begin the charge cycle. */
    public void start() {
        start(null);
    }

    /** START: begin the charge cycle, remembering who started it. */
    public void start(@Nullable Player player) {
        // Arming is refused once warm-up has begun. Without a player, the previous startedBy is
        // kept.
        if (phase != Phase.IDLE && phase != Phase.FILLING) {
            return;
        }
        if (player != null) {
            startedBy = player.getUUID();
            startedByName = player.getGameProfile().getName();
        }
        armed = true;
        failure = Failure.NONE;
        checksDirty = true;
        landingDirty = true;
        notifyUpdate();
    }

    /** Past moves of this anchor. */
    public List<AnchorHistory.Entry> history() {
        return history;
    }

    public void recordMove(AnchorHistory.Entry entry) {
        // Passes the configured history size on every add.
        history = AnchorHistory.add(history, entry, ModConfigs.get(ModConfigs.ANCHOR_HISTORY_SIZE));
        setChanged();
        sendData();
    }

    @Nullable
    public UUID startedBy() {
        return startedBy;
    }

    public String startedByName() {
        return startedByName;
    }

    /**
     * Point the anchor back at the origin of the first history entry, with its radius and with
     * safe landing off, so it lands exactly on that spot.
     *
     * <p>Returns false when there is no history or the settings are locked.
     */
    public boolean applyReturn() {
        if (history.isEmpty() || settingsLocked()) {
            return false;
        }
        // Entry 0 is used. The radius is set before the destination, and safe landing is turned
        // off so the target is the exact origin.
        AnchorHistory.Entry last = history.get(0);
        setRadius(last.radius());
        setSafeLanding(false);
        setDestination(GlobalPos.of(last.originDim(), last.origin()));
        return true;
    }

    /** Gap between the foot and the ground at the target, or {@link #NO_GAP} when unknown. */
    public int footGap() {
        return footGap;
    }

    /** Landing height minus the declared destination's height. */
    public int landingOffset() {
        return landingOffset;
    }

    /** STOP: tear the charge down to ready-to-rearm. Up to WARMUP only. */
    public void stop() {
        if (phase.ordinal() > Phase.WARMUP.ordinal()) {
            return;
        }
        armed = false;
        setProgress(0f);
        setPhase(Phase.IDLE);
        notifyUpdate();
    }

    public boolean isArmed() {
        return armed;
    }

    public AnchorChecks.Result checks() {
        return checks;
    }

    public Failure failure() {
        return failure;
    }

    public int required() {
        return required;
    }

    /** True while a warm-up has the shaft turning below the minimum RPM. */
    public boolean isStalled() {
        return stalled;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        setChanged();
    }

    // -----------------------------------------------------------------
    // Stress
    // -----------------------------------------------------------------

    public float rpm() {
        // Direction is ignored: both rotation senses count the same.
        return Math.abs(getSpeed());
    }

    /** Portal-fluid tint for the HUD, 0xRRGGBB. White with no tank bound. */
    public int fluidColor() {
        PortalFluid fluid = status.portalFluid();
        return fluid == null ? 0xFFFFFF : fluid.color();
    }

    /** Stress per RPM at the current radius. */
    public float impactPerRpm() {
        return (float) AnchorCost.stressPerRpm(ModConfigs.anchorParams(), radius);
    }

    /**
     * Stress per RPM at the current radius, multiplied by the configured
     * factor while the tanks are empty.
     */
    @Override
    public float calculateStressApplied() {
        float impact = impactPerRpm();
        if (empty) {
            // For example, an impact of 4 per RPM with a multiplier of 2 gives 8 per RPM while the
            // tanks are empty.
            impact *= (float) ModConfigs.get(ModConfigs.ANCHOR_EMPTY_STRESS_MULTIPLIER).doubleValue();
        }
        // Kept equal to the value handed to the network.
        this.lastStressApplied = impact;
        return impact;
    }

    private void updateEmpty(boolean nowEmpty) {
        // Stress is recomputed only when the empty state flips, not every tick.
        if (nowEmpty == empty) {
            return;
        }
        empty = nowEmpty;
        updateStress();
    }

    private void updateStress() {
        // The new stress is only pushed while attached to a kinetic network.
        if (hasNetwork()) {
            getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
        }
    }

    public boolean tanksEmpty() {
        return empty;
    }

    // -----------------------------------------------------------------
    // Goggles
    // -----------------------------------------------------------------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(Component.literal("    ").append(ModLang.ANCHOR_GOGGLES.get()));

        tooltip.add(line(status.assembled()
            ? ModLang.ANCHOR_ASSEMBLED.get().withStyle(ChatFormatting.GREEN)
            : ModLang.ANCHOR_NOT_ASSEMBLED.get().withStyle(ChatFormatting.RED)));

        tooltip.add(line(ModLang.ANCHOR_PHASE.get(ModLang.anchorPhase(phase))
            .withStyle(ChatFormatting.GRAY)));
        if (phase == Phase.WARMUP) {
            tooltip.add(line(ModLang.ANCHOR_PROGRESS.get(Math.round(progress * 100))
                .withStyle(ChatFormatting.AQUA)));
        }
        tooltip.add(line(ModLang.ANCHOR_RADIUS.get(radius).withStyle(ChatFormatting.GRAY)));
        tooltip.add(line(ModLang.ANCHOR_TANKS.get(status.tankBlocks(), status.stored(), status.capacity())
            .withStyle(ChatFormatting.GRAY)));

        PortalFluid fluid = status.portalFluid();
        tooltip.add(line((fluid == null
            ? ModLang.ANCHOR_FLUID_NONE.get()
            : ModLang.ANCHOR_FLUID.get(fluid.displayName()))
            .withStyle(ChatFormatting.GRAY)));

        if (draining) {
            tooltip.add(line(ModLang.ANCHOR_DRAINING.get().withStyle(ChatFormatting.GOLD)));
        }

        for (AnchorStatus.Issue issue : status.issues()) {
            tooltip.add(line(ModLang.anchorIssue(issue).withStyle(ChatFormatting.GOLD)));
        }
        return true;
    }

    private static Component line(Component text) {
        return Component.literal("    ").append(text);
    }

    // -----------------------------------------------------------------
    // NBT
    // -----------------------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putString("Phase", phase.name());
        tag.putFloat("Progress", progress);
        tag.putInt("Radius", radius);
        if (destination != null) {
            // If encoding fails, the key is left out and the destination reads back as null.
            GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, destination)
                .result()
                .ifPresent(t -> tag.put("Destination", t));
        }
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putBoolean("Armed", armed);
        tag.putBoolean("SafeLanding", safeLanding);
        tag.put("History", AnchorHistory.save(history));
        if (startedBy != null) {
            tag.putUUID("StartedBy", startedBy);
        }
        tag.putString("StartedByName", startedByName);
        tag.putInt("FootGap", footGap);
        tag.putInt("LandingOffset", landingOffset);
        if (landing != null) {
            tag.putLong("Landing", landing.asLong());
        }
        tag.putInt("Mode", mode);
        tag.put("Status", status.save());
        tag.put("Checks", saveChecks(checks));
        tag.putString("Failure", failure.name());
        tag.putInt("Required", required);
        tag.putBoolean("Stalled", stalled);
        tag.putBoolean("Empty", empty);
        if (move != null) {
            tag.putUUID("Move", move);
        }
        tag.putBoolean("Draining", draining);
        tag.putFloat("DrainRate", drainRate);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        phase = parse(Phase.class, tag.getString("Phase"), Phase.IDLE);
        progress = Mth.clamp(tag.getFloat("Progress"), 0f, 1f);
        // Aligns the sync baseline with the loaded value, so setProgress() does not resend it
        // straight away.
        sentProgress = progress;
        // Clamped to the configured maximum at load time, so lowering that setting shrinks saved
        // radii.
        radius = tag.contains("Radius")
            ? Mth.clamp(tag.getInt("Radius"), MIN_RADIUS, maxRadius())
            : DEFAULT_RADIUS;
        destination = tag.contains("Destination")
            ? GlobalPos.CODEC.parse(NbtOps.INSTANCE, tag.get("Destination")).result().orElse(null)
            : null;
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        armed = tag.getBoolean("Armed");
        // Safe landing defaults to on when the tag is missing.
        safeLanding = !tag.contains("SafeLanding") || tag.getBoolean("SafeLanding");
        history = AnchorHistory.read(tag, "History");
        startedBy = tag.hasUUID("StartedBy") ? tag.getUUID("StartedBy") : null;
        startedByName = tag.getString("StartedByName");
        // A missing key keeps the NO_GAP sentinel instead of reading as a zero gap.
        footGap = tag.contains("FootGap") ? tag.getInt("FootGap") : NO_GAP;
        landingOffset = tag.getInt("LandingOffset");
        landing = tag.contains("Landing") ? BlockPos.of(tag.getLong("Landing")) : null;
        mode = tag.contains("Mode") ? tag.getInt("Mode") : 1;
        status = tag.contains("Status") ? AnchorStatus.load(tag.getCompound("Status")) : AnchorStatus.EMPTY;
        checks = loadChecks(tag.getCompound("Checks"));
        failure = parse(Failure.class, tag.getString("Failure"), Failure.NONE);
        // A missing cost reads as unknown, which keeps ready() false until it is derived again.
        required = tag.contains("Required") ? tag.getInt("Required") : COST_UNKNOWN;
        stalled = tag.getBoolean("Stalled");
        // A missing flag reads as empty.
        empty = !tag.contains("Empty") || tag.getBoolean("Empty");
        move = tag.hasUUID("Move") ? tag.getUUID("Move") : null;
        draining = tag.getBoolean("Draining");
        drainRate = tag.getFloat("DrainRate");
    }

    private static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        try {
            // A missing or unknown name throws here and yields the fallback.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static CompoundTag saveChecks(AnchorChecks.Result r) {
        CompoundTag tag = new CompoundTag();
        ListTag problems = new ListTag();
        for (AnchorChecks.Problem p : r.problems()) {
            problems.add(StringTag.valueOf(p.name()));
        }
        tag.put("Problems", problems);
        // The count is saved separately from the conflict list and restored as saved.
        tag.putInt("Count", r.conflictCount());
        ListTag conflicts = new ListTag();
        for (BlockPos p : r.conflicts()) {
            conflicts.add(LongTag.valueOf(p.asLong()));
        }
        tag.put("Conflicts", conflicts);
        return tag;
    }

    private static AnchorChecks.Result loadChecks(CompoundTag tag) {
        List<AnchorChecks.Problem> problems = new ArrayList<>();
        for (Tag t : tag.getList("Problems", Tag.TAG_STRING)) {
            // Names that no longer exist come back null and are dropped.
            AnchorChecks.Problem p = parse(AnchorChecks.Problem.class, t.getAsString(), null);
            if (p != null) {
                problems.add(p);
            }
        }
        List<BlockPos> conflicts = new ArrayList<>();
        for (Tag t : tag.getList("Conflicts", Tag.TAG_LONG)) {
            // getList with TAG_LONG yields only long tags, so this cast holds.
            conflicts.add(BlockPos.of(((LongTag) t).getAsLong()));
        }
        // The loaded lists are immutable copies.
        return new AnchorChecks.Result(List.copyOf(problems), tag.getInt("Count"), List.copyOf(conflicts));
    }
}
