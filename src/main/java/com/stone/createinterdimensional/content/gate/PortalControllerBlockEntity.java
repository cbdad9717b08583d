package com.stone.createinterdimensional.content.gate;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Computes the {@link GateStatus} on the server and pushes it to clients for the UI, runs the
 * opening animation, and serialises the player's portal code.
 */
public class PortalControllerBlockEntity extends BlockEntity {

    public static final int MAX_CODE_LENGTH = 16;
    private static final int STATUS_INTERVAL = 10;

    /** How often loaded portals re-assert their chunk tickets (ticks). */
    private static final int TICKET_REFRESH = 400;

    /** Ticks without a driver pulse before a driven gate is released. */
    private static final int DRIVEN_TIMEOUT = 40;

    /** Mirrored visuals older than this are discarded — a dead mirror stops driving the gate. */
    private static final int MIRROR_TIMEOUT = 5;

    /** A pressure warning lasting longer than this becomes a shutdown. */
    private static final int PRESSURE_WARNING_TICKS = 20;

    /** How long the opening portal waits for a far end that has not appeared yet (ticks). */
    private static final int FAR_PORTAL_GRACE = 100;

    /** Chunk ticket that keeps an open gate's chunks loaded. */
    private static final TicketType<ChunkPos> GATE_TICKET = TicketType.create(
            "create_interdimensional_gate", Comparator.comparingLong(ChunkPos::toLong), 1200);

    private static final int TICKET_DISTANCE = 2;

    /**
     * The order matters: setRemoved, open and clientTick compare ordinals, and OPENING, OPEN and
     * CLOSING must stay after IDLE and WARMING for those checks to hold.
     */
    public enum Phase { IDLE, WARMING, OPENING, OPEN, CLOSING }

    private String code = "";

    /** This gate's stable id, for the network board — minted on first request. */
    @Nullable
    private UUID gateId;

    /** Network-board settings. */
    @Nullable private UUID owner;
    private String ownerName = "";
    private String displayName = "";
    private boolean isPublic;
    private final java.util.List<String> blacklist = new java.util.ArrayList<>();

    public static final int MAX_NAME_LENGTH = 24;
    public static final int MAX_BLACKLIST = 32;

    private GateStatus status = GateStatus.EMPTY;
    private int ticks;

    private Phase phase = Phase.IDLE;
    private int phaseTicks;
    private int warmupTicks;
    private GateStatus.CloseReason closeReason = GateStatus.CloseReason.NONE;

    /** Warmup progress this gate's destination partner asked us to mirror (server). */
    private float mirroredProgress;
    private int mirroredFluid = -1;
    /**
     * Starting one tick past the timeout means that at ticks 0 the age is 0 - (-6) = 6, which is
     * above 5, so no mirror counts as fresh before a driver has actually sent one.
     */
    private int mirroredAt = -MIRROR_TIMEOUT - 1;

    /** Opening-animation fill we must show because our partner drives the real warmup. */
    private float openMirrorFill;
    private int openMirrorFluid = -1;
    /**
     * Same start as mirroredAt, so no open mirror is shown until a driver calls mirrorOpen.
     */
    private int openMirrorAt = -MIRROR_TIMEOUT - 1;

    @Nullable private GlobalPos remote;
    @Nullable private UUID localPortal;
    @Nullable private UUID remotePortal;
    private final double[] drain = new double[4];
    private final boolean[] lost = new boolean[4];
    private final int[] lostSince = {-1, -1, -1, -1};
    /** Waiting for a far end that is a moment behind ours. */
    private int farWait;
    /** When the current pressure warning started, or -1. */
    private int pressureIssueAt = -1;
    private int closingTicks;
    @Nullable private GateFrame.Result frame;
    @Nullable private PortalFluid runningFluid;

    /** Client-only eased dial progress. */
    private float dial;
    private float prevDial;

    /**
     * The gate currently driving this one — its dial and emitters mirror that gate's
     * warmup and stay closed themselves. Server-only, not persisted, re-established by
     * the driver's next pulse.
     */
    @Nullable private GlobalPos drivenBy;
    private int drivenAt;

    public PortalControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public String getCode() {
        return code;
    }

    public GateStatus getStatus() {
        return status;
    }

    /** The controller block's facing. */
    public Direction getFacing() {
        return getBlockState().getValue(PortalControllerBlock.FACING);
    }

    /** Never reports a mismatch. */
    @SuppressWarnings("unused")
    private boolean flatMismatch(PortalControllerBlockEntity far) {
        return false;
    }

    /** Whether the gate forms on the ground, stepping out upward — read only from the blockstate. */
    public boolean isFlat() {
        return PortalControllerBlock.isFlat(getBlockState());
    }

    /** The persistent id, minted the first time anything asks for it. */
    public String gateKey() {
        if (gateId == null) {
            // The id is created lazily and marked dirty, so it is saved and stays the same from
            // then on.
            gateId = java.util.UUID.randomUUID();
            setChanged();
        }
        return gateId.toString();
    }

    @Nullable public UUID getOwner() { return owner; }
    public String getOwnerName() { return ownerName; }
    public String getDisplayName() { return displayName; }
    public boolean isPublic() { return isPublic; }
    public java.util.List<String> getBlacklist() { return blacklist; }

    /** Makes the player the owner of this gate. */
    public void setOwner(Player player) {
        this.owner = player.getUUID();
        this.ownerName = player.getGameProfile().getName();
        sync();
    }

    public boolean isOwner(Player player) {
        return owner != null && owner.equals(player.getUUID());
    }

    public enum PublicAction { CLAIM, SET_PUBLIC, SET_PRIVATE, SET_NAME, BLACKLIST_ADD, BLACKLIST_REMOVE }

    /**
     * Applies a public-gate change. The first caller claims an unowned gate; after that only the
     * owner may change anything.
     */
    public void changePublic(Player player, PublicAction action, String text) {
        if (owner == null) {
            // Claiming an unowned gate with another action also applies that action in the same
            // call.
            setOwner(player); // first caller owns it
            if (action == PublicAction.CLAIM) return;
        }
        if (!isOwner(player)) return;

        String trimmed = com.stone.createinterdimensional.network.TextLimits.clean(text, 64);
        switch (action) {
            case SET_PUBLIC -> isPublic = true;
            case SET_PRIVATE -> {
                isPublic = false;
                // Going private unlists the gate at once. Going public is only listed by publish
                // while the gate is open.
                PublicGates.remove(gateKey());
            }
            case SET_NAME -> displayName = trimmed.length() > MAX_NAME_LENGTH
                    ? trimmed.substring(0, MAX_NAME_LENGTH) : trimmed;
            case BLACKLIST_ADD -> {
                if (!trimmed.isEmpty() && blacklist.size() < MAX_BLACKLIST
                        && blacklist.stream().noneMatch(existing -> existing.equalsIgnoreCase(trimmed))) {
                    blacklist.add(trimmed.toUpperCase(java.util.Locale.ROOT));
                }
            }
            case BLACKLIST_REMOVE -> blacklist.removeIf(existing -> existing.equalsIgnoreCase(trimmed));
            case CLAIM -> {}
        }

        sync();
    }

    private void sync() {
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /** Lists or unlists both ends of the open gate on the public board. */
    private void publish(ServerLevel level, @Nullable ServerLevel destLevel, GatePortalEntity here, GatePortalEntity there) {
        long now = level.getServer().getTickCount();
        listEnd(this, level, here, now);
        if (destLevel != null && remote != null
                && destLevel.getBlockEntity(remote.pos()) instanceof PortalControllerBlockEntity far) {
            listEnd(far, destLevel, there, now);
        }
    }

    private static void listEnd(PortalControllerBlockEntity c, ServerLevel level,
                                GatePortalEntity portal, long now) {
        // Only public gates where the gate network is allowed are listed.
        if (!c.isPublic || !com.stone.createinterdimensional.content.barrier.BarrierRegistry
                .gateNetworkAllowed(level, c.worldPosition)) {
            PublicGates.remove(c.gateKey());
            return;
        }
        PublicGates.put(new PublicGates.Entry(
                c.gateKey(), c.displayName, c.ownerName,
                level.dimension(), portal.getUUID(),
                java.util.List.copyOf(c.blacklist), now, c.isFlat()));
    }

    private void unpublish() {
        PublicGates.remove(gateKey());
        if (remote != null && level instanceof ServerLevel serverLevel) {
            ServerLevel destLevel = serverLevel.getServer().getLevel(remote.dimension());
            if (destLevel != null && destLevel.isLoaded(remote.pos())
                    && destLevel.getBlockEntity(remote.pos()) instanceof PortalControllerBlockEntity far) {
                PublicGates.remove(far.gateKey());
            }
        }
    }

    /** Normalises and stores the code, registering it so other gates can find us. */
    public void setCode(String newCode) {
        this.code = sanitize(newCode);
        if (level instanceof ServerLevel serverLevel) {
            GateRegistry.get(serverLevel.getServer()).register(serverLevel.dimension(), worldPosition, code);
        }
        refresh();
    }

    public static String sanitize(String raw) {
        return com.stone.createinterdimensional.network.TextLimits.clean(raw, MAX_CODE_LENGTH);
    }

    /** A pulse from the gate at {@code driver} (re)times this gate's driven state. */
    void markDriven(GlobalPos driver) {
        // A gate that becomes driven gives up its own warmup.
        if (drivenBy == null && phase == Phase.WARMING) phase = Phase.IDLE;
        drivenBy = driver;
        drivenAt = ticks;
    }

    /** Frees this gate from its driver. */
    void releaseDriven() { drivenBy = null; }

    /** A driven gate's warmup progress, sent by the driver from the server tick. */
    void mirrorWarmup(float progress, int fluid) {
        mirroredProgress = progress;
        mirroredFluid = fluid;
        mirroredAt = ticks;
    }

    /** The emitter fill the driver shows while the gate is open. */
    void mirrorOpen(float fill, int fluid) {
        openMirrorFill = fill;
        openMirrorFluid = fluid;
        openMirrorAt = ticks;
    }

    private boolean mirroring() {
        return phase == Phase.IDLE && drivenBy == null
                && ticks - mirroredAt <= MIRROR_TIMEOUT && mirroredFluid >= 0;
    }

    /** Client-side eased dial/arch progress. */
    public void clientTick() {
        prevDial = dial;
        // The synced phase index is clamped, so an out-of-range value cannot throw.
        Phase shown = Phase.values()[Mth.clamp(status.phase(), 0, Phase.values().length - 1)];
        boolean running = status.remote() || shown == Phase.OPENING || shown == Phase.OPEN;
        float target = running ? 1f : (shown == Phase.WARMING || shown == Phase.IDLE ? status.progress() : 0f);
        if (running && level != null) {
            // A slight pulse while the gate runs.
            target -= 0.03f * (float) Math.abs(Math.sin(level.getGameTime() * 0.7));
        }
        // The dial moves 12% of the remaining gap each tick, easing toward the target.
        dial += (target - dial) * 0.12f;
    }

    public float getDial(float partialTick) {
        return Mth.lerp(partialTick, prevDial, dial);
    }

    public void serverTick() {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // The post-increment tests the old value, so refresh runs on the very first server tick
        // (ticks 0) and then every 10 ticks.
        if (ticks++ % STATUS_INTERVAL == 0) refresh();

        // A driven gate whose driver stops pulsing for more than 40 ticks frees itself, so a
        // vanished driver cannot leave it locked.
        if (drivenBy != null && ticks - drivenAt > DRIVEN_TIMEOUT) drivenBy = null;

        // While mirroring, the frame is cached lazily because the driven gate never ran
        // startWarmup to set it.
        if (mirroring()) {
            if (frame == null) frame = GateFrame.check(serverLevel, worldPosition, getBlockState());
            warmupParticles(serverLevel, mirroredProgress, mirroredFluid);
        }

        switch (phase) {
            case IDLE -> {
                if (canRun()) startWarmup();
            }
            case WARMING -> {
                burn(serverLevel);
                boolean starved = false;
                for (boolean l : lost) starved |= l;
                if (canRun() && !starved) {
                    // Progress is the fraction of warmup done, capped at 1. For example, 30 of 60
                    // ticks gives 0.5.
                    float progress = Math.min(1f, (float) phaseTicks / warmupTicks);
                    warmupParticles(serverLevel, progress, status.fluid());
                    mirrorToDestination(serverLevel, progress);
                    // Opening happens on the tick the count reaches warmupTicks, after that tick's
                    // particles and mirror were already sent.
                    if (++phaseTicks >= warmupTicks) open(serverLevel);
                } else {
                    // Nothing was opened, so there is nothing to close cleanly.
                    phase = Phase.IDLE;
                    phaseTicks = 0;
                    syncEmitterVisuals(serverLevel);
                    return;
                }
            }
            case OPENING, OPEN -> runOpen(serverLevel);
            case CLOSING -> {
                if (++phaseTicks > closingTicks) finishClosing(serverLevel);
            }
        }
        syncEmitterVisuals(serverLevel);
    }

    /** Shows this gate's warmup progress on the destination gate. */
    private void mirrorToDestination(ServerLevel level, float progress) {
        GlobalPos dest = status.destination();
        ServerLevel destLevel = dest == null ? null : level.getServer().getLevel(dest.dimension());
        if (destLevel != null && destLevel.isLoaded(dest.pos())
                && destLevel.getBlockEntity(dest.pos()) instanceof PortalControllerBlockEntity far) {
            far.mirrorWarmup(progress, status.fluid());
        }
    }

    private boolean canRun() {
        return status.isReady()
                && !status.receiving() && status.destination() != null
                && drivenBy == null
                && status.fluid() >= 0;
    }

    private void startWarmup() {
        double[] pressure = status.pressures();
        // The warmup time scales inversely with the mean pipe pressure of the four emitters. The
        // 1e-6 floor keeps a zero mean from dividing by zero; the clamp then caps the result at
        // the configured maximum.
        double mean = (pressure[0] + pressure[1] + pressure[2] + pressure[3]) / 4;
        double seconds = ModConfigs.get(ModConfigs.GATE_WARMUP_BASE)
                * ModConfigs.get(ModConfigs.GATE_REFERENCE_FLOW) / Math.max(mean, 1e-6);
        seconds = Mth.clamp(seconds, ModConfigs.get(ModConfigs.GATE_WARMUP_MIN), ModConfigs.get(ModConfigs.GATE_WARMUP_MAX));
        // Seconds become ticks at 20 per second, with at least 1 tick so the progress division
        // never sees zero. For example, a base of 10 s, a reference flow of 100 and a mean of 200
        // give 5 s, which is 100 ticks before clamping.
        warmupTicks = Math.max(1, (int) Math.round(seconds * 20));

        if (level instanceof ServerLevel serverLevel) {
            frame = GateFrame.check(serverLevel, worldPosition, getBlockState());
            for (int i = 0; i < 4; i++) {
                // Each emitter is charged one unit up front to start the warmup.
                int primed = serverLevel.getBlockEntity(frame.emitters()[i]) instanceof PortalEmitterBlockEntity e
                        ? e.drainBuffer(1) : 0;
                // The primed unit is stored as negative debt, so burn takes it off the first unit
                // of running cost instead of charging it twice.
                drain[i] = -primed;
                this.lost[i] = false;
            }
        }
        phaseTicks = 0;
        closeReason = GateStatus.CloseReason.NONE;
        phase = Phase.WARMING;
    }

    private void open(ServerLevel level) {
        GlobalPos dest = status.destination();
        ServerLevel destLevel = dest == null ? null : level.getServer().getLevel(dest.dimension());
        GateFrame.Result localFrame = GateFrame.check(level, worldPosition, getBlockState());
        if (destLevel == null || !localFrame.isComplete() || !localFrame.isOpeningClear()) {
            phase = Phase.IDLE; // not loaded or no longer valid; retry once things settle
            return;
        }
        // Fetching the chunk loads the far end, so the block entity lookup below can find the
        // partner controller.
        destLevel.getChunk(dest.pos());
        // The ordinal test rejects a far gate in OPENING, OPEN or CLOSING, which relies on the
        // enum order.
        if (!(destLevel.getBlockEntity(dest.pos()) instanceof PortalControllerBlockEntity far)
                || far.drivenBy != null || far.phase.ordinal() >= Phase.OPENING.ordinal()) {
            // A gate that is already open, or being driven, is committed to another partner.
            phase = Phase.IDLE;
            return;
        }
        GateFrame.Result farFrame = GateFrame.check(destLevel, dest.pos(), far.getBlockState());
        if (!farFrame.isComplete() || !farFrame.isOpeningClear()) {
            phase = Phase.IDLE; // only a complete, clear far arch can be opened
            return;
        }

        // canRun required status.fluid() >= 0 before warmup started, so this index is not negative
        // here.
        runningFluid = PortalFluid.values()[status.fluid()];
        frame = localFrame;
        remote = dest;
        addTickets(level, destLevel);
        GatePortalEntity here = spawnPortal(level, localFrame, portalFacing());
        GatePortalEntity there = spawnPortal(destLevel, farFrame, far.portalFacing());
        here.link(there.getUUID(), destLevel.dimension());
        there.link(here.getUUID(), level.dimension());
        localPortal = here.getUUID();
        remotePortal = there.getUUID();
        // The partner becomes driven right away, so it drops any warmup of its own and will not
        // try to open back toward us.
        far.markDriven(GlobalPos.of(level.dimension(), worldPosition));
        // Drain debt, starvation flags and loss times are reset, so nothing from the warmup counts
        // against the open gate.
        java.util.Arrays.fill(drain, 0.0);
        java.util.Arrays.fill(lost, false);
        java.util.Arrays.fill(lostSince, -1);
        pressureIssueAt = -1;
        farWait = 0;
        phase = Phase.OPENING;
        phaseTicks = 0;
    }

    /** A flat gate stands on the ground and rises out along Y. */
    public Direction portalFacing() {
        return isFlat() ? net.minecraft.core.Direction.UP : getFacing();
    }

    private GatePortalEntity spawnPortal(ServerLevel level, GateFrame.Result layout, net.minecraft.core.Direction facing) {
        GatePortalEntity portal = com.stone.createinterdimensional.registry.ModEntities.GATE_PORTAL.get().create(level);
        Vec3 center = Vec3.atCenterOf(layout.center());
        // Shift the plane 0.44 toward the side that is backed by solid faces, if only one is.
        int attached = attachedSide(level, layout, facing);
        net.minecraft.world.phys.Vec3 normal = new net.minecraft.world.phys.Vec3(
                facing.getStepX(), facing.getStepY(), facing.getStepZ());
        // The shift is 0.44 blocks along the facing toward the backed side, or none when attached
        // is 0.
        center = center.add(normal.scale(attached * GatePortalEntity.ATTACH_OFFSET));
        portal.moveTo(center.x, center.y,
                center.z,
                facing.getAxis() == net.minecraft.core.Direction.Axis.Y ? 0 : facing.toYRot(), 0);
        portal.setup(facing, layout.right(), runningFluid);
        portal.setAttached(attached);
        level.addFreshEntity(portal);
        return portal;
    }

    /**
     * Which side of the opening is fully backed by sturdy faces: {@code 1} for the front,
     * {@code -1} for the back, {@code 0} when both or neither are.
     */
    public static int attachedSide(net.minecraft.server.level.ServerLevel level,
                                   com.stone.createinterdimensional.content.gate.GateFrame.Result layout,
                                   net.minecraft.core.Direction facing) {
        boolean front = true;
        boolean back = true;
        for (int du = 1; du <= 3; du++) {
            for (int dv = 1; dv <= 3; dv++) {
                BlockPos cell = com.stone.createinterdimensional.content.gate.GateFrame.at(
                        layout.origin(), layout.right(), layout.up(), du, dv);
                BlockPos ahead = cell.relative(facing);
                BlockPos behind = cell.relative(facing.getOpposite());
                front &= level.getBlockState(ahead).isFaceSturdy(level, ahead, facing.getOpposite());
                back &= level.getBlockState(behind).isFaceSturdy(level, behind, facing);
            }
        }
        // When both sides are backed, or neither is, the portal stays centred.
        if (front == back) return 0;
        return front ? 1 : -1;
    }

    @Nullable
    private static GatePortalEntity portal(@Nullable ServerLevel level, @Nullable UUID id) {
        return level != null && id != null && level.getEntity(id) instanceof GatePortalEntity p ? p : null;
    }

    private void runOpen(ServerLevel level) {
        ServerLevel destLevel = remote == null ? null : level.getServer().getLevel(remote.dimension());
        GatePortalEntity here = portal(level, localPortal);
        GatePortalEntity there = portal(destLevel, remotePortal);

        // This only applies on the first OPENING tick. It waits up to 100 ticks for the far portal
        // to appear, keeping ours alive meanwhile, before treating the partner as lost.
        if (here != null && there == null && destLevel != null && phase == Phase.OPENING && phaseTicks == 0
                && farWait < FAR_PORTAL_GRACE) {
            // The far portal is not visible yet; wait a little for it before giving up.
            farWait++;
            here.keepAlive();
            return;
        }
        if (here == null || there == null) {
            closeReason = GateStatus.CloseReason.PARTNER_LOST;
            startClosing(here, there, false);
            return;
        }

        // A gate that waited for its partner restarts both ends at the spray.
        if (farWait > 0 && phase == Phase.OPENING && phaseTicks == 0) {
            here.setPhase(GatePortalEntity.Phase.SPRAY);
            there.setPhase(GatePortalEntity.Phase.SPRAY);
            farWait = 0;
        }

        here.keepAlive();
        there.keepAlive();
        // The pulse is re-sent every running tick. The partner drops its driven state 40 ticks
        // after the last one.
        if (destLevel.getBlockEntity(remote.pos()) instanceof PortalControllerBlockEntity far) {
            far.markDriven(GlobalPos.of(level.dimension(), worldPosition));
        }

        // Tickets are re-added every 400 ticks, well inside their 1200-tick lifetime, so the
        // chunks never lapse while the gate runs.
        if (ticks % TICKET_REFRESH == 0) addTickets(level, destLevel);

        burn(level);
        // burn must run first, because checkShutdown reads the lost flags it sets.
        Boolean clean = checkShutdown();
        if (clean != null) {
            startClosing(here, there, clean);
            return;
        }
        phaseTicks++;
        if (phase == Phase.OPEN) {
            // The gate is listed only once fully OPEN. It is re-published every tick with the
            // current time.
            publish(level, destLevel, here, there);
        }
        if (phase != Phase.OPENING) return;

        int tearEnd = 92;
        boolean flat = here.hasPit();
        // Opening timeline in phase ticks: FORMATION at 12, TEAR with sound at 68, then OPEN at
        // 92. A gate with a pit shows REVEAL at 92 and opens at 140.
        if (phaseTicks == 12) {
            here.setPhase(GatePortalEntity.Phase.FORMATION);
            there.setPhase(GatePortalEntity.Phase.FORMATION);
        } else if (phaseTicks == 68) {
            here.setPhase(GatePortalEntity.Phase.TEAR);
            there.setPhase(GatePortalEntity.Phase.TEAR);
            playAt(level, here, ModSounds.PORTAL_OPEN.get());
            playAt(destLevel, there, ModSounds.PORTAL_OPEN.get());
        } else if (flat && phaseTicks == tearEnd) {
            // A flat gate reveals its pit before it opens.
            here.setPhase(GatePortalEntity.Phase.REVEAL);
            there.setPhase(GatePortalEntity.Phase.REVEAL);
        } else if (phaseTicks >= tearEnd + (flat ? GatePortalEntity.REVEAL_TICKS : 0)) {
            here.setPhase(GatePortalEntity.Phase.OPEN);
            there.setPhase(GatePortalEntity.Phase.OPEN);
            phase = Phase.OPEN;
            phaseTicks = 0;
        }
    }

    /**
     * Whether this running gate should shut, and how cleanly.
     *
     * @return {@code null} to keep running, otherwise whether to close as a clean shutdown
     */
    @Nullable
    private Boolean checkShutdown() {
        // A destination that no longer matches the one the gate opened to means the code now
        // points elsewhere.
        if (remote == null || !remote.equals(status.destination())) {
            closeReason = GateStatus.CloseReason.CODE_CHANGED;
            return false;
        }

        // Any issue other than pressure closes the gate at once, with an error.
        for (GateStatus.Issue issue : status.issues()) {
            if (!isPressureIssue(issue.type())) {
                closeReason = reasonFor(issue.type());
                return false;
            }
        }

        // Track when each emitter lost its supply.
        int lostCount = 0;
        // These track the earliest and latest moments any emitter went dry, to measure how spread
        // out the losses were.
        int firstLost = Integer.MAX_VALUE, lastLost = Integer.MIN_VALUE;
        for (int i = 0; i < 4; i++) {
            if (!lost[i]) {
                lostSince[i] = -1;
                continue;
            }
            // The loss time is recorded only on the first tick of a dry spell, so it keeps the
            // start of that spell.
            if (lostSince[i] < 0) lostSince[i] = ticks;
            lostCount++;
            firstLost = Math.min(firstLost, lostSince[i]);
            lastLost = Math.max(lastLost, lostSince[i]);
        }
        // During OPENING, supply losses are tracked but never close the gate.
        if (phase != Phase.OPENING) {
            // All four emitters losing supply within the window is a clean shutdown.
            int blip = ModConfigs.get(ModConfigs.GATE_CLEAN_SHUTDOWN_WINDOW);
            // All four going dry within the window counts as clean. For example, with a window of
            // 10, losses at ticks 100 and 108 are clean, but losses at 100 and 115 are an error.
            if (lostCount == 4) return (lastLost - firstLost) <= blip;
            // Some emitters staying dry longer than the window is an error.
            if (lostCount > 0 && ticks - firstLost > blip) {
                closeReason = GateStatus.CloseReason.PARTIAL_PRESSURE_LOSS;
                return false;
            }

            // A warning is not a shutdown by itself, but it must not keep an open gate
            // alive indefinitely.
            boolean warning = status.issues().stream().anyMatch(i -> isPressureIssue(i.type()));
            // The warning timer only runs while no emitter is dry and the supply is still flowing.
            // Past 20 ticks the gate closes with an error.
            if (warning && lostCount <= 0 && !GateMath.isSupplyStopped(status.pressures())) {
                if (pressureIssueAt < 0) pressureIssueAt = ticks;
                else if (ticks - pressureIssueAt > PRESSURE_WARNING_TICKS) {
                    closeReason = GateStatus.CloseReason.PRESSURE_WARNING_TIMEOUT;
                    return false;
                }
            } else {
                pressureIssueAt = -1;
            }
        }
        return null;
    }

    private static GateStatus.CloseReason reasonFor(GateStatus.Type type) {
        return switch (type) {
            case FRAME_INCOMPLETE, OPENING_BLOCKED -> GateStatus.CloseReason.FRAME_BROKEN;
            case NO_CODE, CODE_OVERUSED -> GateStatus.CloseReason.CODE_CHANGED;
            case NO_GATE, DEST_INCOMPLETE, DEST_BLOCKED, FLAT_MISMATCH,
                 DEST_BLACKLISTED, BLUE_CROSS_DIMENSION -> GateStatus.CloseReason.PARTNER_LOST;
            default -> GateStatus.CloseReason.OTHER;
        };
    }

    /** Pressure states are the only ones a running gate may ride out. */
    private static boolean isPressureIssue(GateStatus.Type type) {
        return type == GateStatus.Type.EMITTER_NO_FLUID
                || type == GateStatus.Type.UNBALANCED
                || type == GateStatus.Type.PRESSURE_TOO_LOW;
    }

    /** Drains each emitter its share of this tick's running cost, banking the remainder. */
    private void burn(ServerLevel level) {
        if (frame == null) frame = GateFrame.check(level, worldPosition, getBlockState());
        // The cost is split across four emitters and twenty ticks per second. For example, a cost
        // of 10 gives 0.125 per emitter per tick, so one whole unit is taken every 8 ticks.
        double perEmitter = Math.max(0, status.runningCost()) / 4.0 / 20.0;
        for (int i = 0; i < 4; i++) {
            if (!(level.getBlockEntity(frame.emitters()[i]) instanceof PortalEmitterBlockEntity emitter)) {
                lost[i] = true;
                continue;
            }
            drain[i] += perEmitter;
            // Only whole units are drained. The fraction stays banked in drain[i] for the next
            // tick.
            int take = (int) drain[i];
            boolean starved = false;
            if (take > 0) {
                drain[i] -= take;
                starved = emitter.drainBuffer(take) < take;
            }
            // An emitter counts as lost if it could not pay this tick's share or is no longer fed.
            lost[i] = starved || !emitter.isFed();
        }
    }

    /**
     * Tears the gate down — with a clean close, or an error burst if the config allows it.
     * The outcome is logged so an operator can see why a gate closed.
     */
    private void startClosing(@Nullable GatePortalEntity here, @Nullable GatePortalEntity there, boolean clean) {
        if (clean) {
            CreateInterdimensional.LOGGER.info("Portal Gate at {} closing cleanly", worldPosition);
        } else {
            CreateInterdimensional.LOGGER.info("Portal Gate at {} closing with an error: {}{}",
                    worldPosition, closeReason,
                    ModConfigs.get(ModConfigs.GATE_EXPLODE_ON_ERROR) ? " (it bursts)"
                            : " (explodeOnError is off, so no burst)");
        }
        // With explodeOnError off, an error close is played as a clean one. The log line above
        // still records the real reason.
        clean = clean || !ModConfigs.get(ModConfigs.GATE_EXPLODE_ON_ERROR);
        unpublish();
        if (here != null) here.close(clean);
        if (there != null) there.close(clean);
        phase = Phase.CLOSING;
        phaseTicks = 0;
        // A pit gate needs extra time to hide its pit again.
        boolean flat = (here != null && here.hasPit()) || (there != null && there.hasPit());
        int tearRegrow = flat ? GatePortalEntity.REVEAL_TICKS : 0;
        // An error close lasts longer than a clean one.
        closingTicks = (clean ? 46 : 102) + 5 + tearRegrow;
    }

    /** Immediate, unceremonious removal — for unloads and removed blocks. */
    private void shutDown() {
        if (!(level instanceof ServerLevel serverLevel)) return;
        ServerLevel destLevel = remote == null ? null : serverLevel.getServer().getLevel(remote.dimension());
        GatePortalEntity here = portal(serverLevel, localPortal);
        GatePortalEntity there = portal(destLevel, remotePortal);
        if (here != null) here.close(false);
        if (there != null) there.close(false);
        finishClosing(serverLevel);
    }

    private void finishClosing(ServerLevel level) {
        unpublish();
        ServerLevel destLevel = remote == null ? null : level.getServer().getLevel(remote.dimension());
        // The tickets are removed before the partner is released and the fields are cleared,
        // because removeTickets still reads remote.
        removeTickets(level, destLevel);
        if (destLevel != null && remote != null && destLevel.isLoaded(remote.pos())
                && destLevel.getBlockEntity(remote.pos()) instanceof PortalControllerBlockEntity far) {
            // The partner is freed immediately rather than waiting out its 40-tick driven timeout.
            far.releaseDriven();
        }
        if (frame != null) {
            for (BlockPos pos : frame.emitters()) {
                if (level.getBlockEntity(pos) instanceof PortalEmitterBlockEntity emitter) emitter.setVisualState(0f, null);
            }
        }
        remote = null;
        localPortal = null;
        remotePortal = null;
        runningFluid = null;
        frame = null;
        phase = Phase.IDLE;
        phaseTicks = 0;
    }

    /** Pushes the gate's state into each emitter's block entity so they render and stay in sync. */
    private void syncEmitterVisuals(ServerLevel level) {
        if (frame == null) return;
        float fill = switch (phase) {
            case IDLE -> 0f;
            case WARMING -> Math.min(1f, (float) phaseTicks / Math.max(1, warmupTicks));
            case OPENING, OPEN, CLOSING -> 1f;
        };
        PortalFluid fluid = runningFluid;
        if (fluid == null && status.fluid() >= 0 && status.fluid() < PortalFluid.values().length)
            fluid = PortalFluid.values()[status.fluid()];
        // Precedence: the driver's open, then the driver's warmup mirror, then our own state.
        // A driven gate without a fresh open mirror shows nothing.
        boolean mirrorOpen = ticks - openMirrorAt <= MIRROR_TIMEOUT && openMirrorFluid >= 0;
        boolean ourOpen = phase == Phase.OPENING || phase == Phase.OPEN || phase == Phase.CLOSING;

        // Each later assignment overrides the earlier one, which gives the precedence stated
        // above.
        if (mirroring()) { fill = mirroredProgress; fluid = PortalFluid.values()[mirroredFluid]; }
        if (mirrorOpen) { fill = openMirrorFill; fluid = PortalFluid.values()[openMirrorFluid]; }
        else if (drivenBy != null) { fill = 0f; }
        // Show our open on the partner gate's emitters too.
        if (drivenBy == null && fluid != null && ourOpen && remote != null) {
            ServerLevel destLevel = level.getServer().getLevel(remote.dimension());
            if (destLevel != null && destLevel.isLoaded(remote.pos())
                    && destLevel.getBlockEntity(remote.pos()) instanceof PortalControllerBlockEntity far) {
                far.mirrorOpen(fill, fluid.ordinal());
            }
        }
        final float visFill = fill;
        final PortalFluid visFluid = fluid;
        for (BlockPos pos : frame.emitters()) {
            if (level.getBlockEntity(pos) instanceof PortalEmitterBlockEntity emitter) {
                emitter.setVisualState(visFill, visFill > 0f ? visFluid : null);
            }
        }
    }

    @Override
    public void setRemoved() {
        // Only a gate with open portals has anything to tear down.
        if (phase.ordinal() >= Phase.OPENING.ordinal()) shutDown();
        super.setRemoved();
    }

    // -- Chunk tickets -----------------------------------------------------
    // The chunks at both ends of an open gate are ticketed so the gate keeps running.

    private void addTickets(ServerLevel level, @Nullable ServerLevel destLevel) {
        if (!ModConfigs.get(ModConfigs.GATE_CHUNK_LOAD)) return;
        ChunkPos here = new ChunkPos(worldPosition);
        level.getChunkSource().addRegionTicket(GATE_TICKET, here, TICKET_DISTANCE, here);
        if (destLevel != null && remote != null) {
            ChunkPos there = new ChunkPos(remote.pos());
            destLevel.getChunkSource().addRegionTicket(GATE_TICKET, there, TICKET_DISTANCE, there);
        }
    }

    private void removeTickets(ServerLevel level, @Nullable ServerLevel destLevel) {
        ChunkPos here = new ChunkPos(worldPosition);
        level.getChunkSource().removeRegionTicket(GATE_TICKET, here, TICKET_DISTANCE, here);
        if (destLevel != null && remote != null) {
            ChunkPos there = new ChunkPos(remote.pos());
            destLevel.getChunkSource().removeRegionTicket(GATE_TICKET, there, TICKET_DISTANCE, there);
        }
    }

    /** Plays a sound at the entity's position. */
    private static void playAt(ServerLevel level, net.minecraft.world.entity.Entity at,
                               net.minecraft.sounds.SoundEvent sound) {
        level.playSound(null, at.getX(), at.getY(), at.getZ(), sound,
                net.minecraft.sounds.SoundSource.BLOCKS, 1.2f, 0.9f);
    }

    /**
     * Fluid curling from each emitter toward the controller while the gate warms up.
     *
     * <p>The flow follows the frame's own ring, in whichever direction reaches the controller by
     * the shorter path.
     */
    private void warmupParticles(ServerLevel level, float progress, int fluidOrdinal) {
        // Particles are sent only every second tick, and never when there is no valid fluid.
        if (ticks % 2 != 0 || fluidOrdinal < 0) return;
        GateFrame.Result layout = GateFrame.check(level, worldPosition, getBlockState());
        var ring = GateFrame.ringInOrder(layout);
        int origin = ring.indexOf(worldPosition);
        if (origin < 0) return;
        PortalFluid fluid = PortalFluid.values()[fluidOrdinal];
        DustParticleOptions dust = new DustParticleOptions(PortalEntity.colorVector(fluid), 1.1f);
        net.minecraft.core.Direction facing = getFacing();
        net.minecraft.world.phys.Vec3 normal = new net.minecraft.world.phys.Vec3(
                facing.getStepX(), facing.getStepY(), facing.getStepZ());
        int n = ring.size();
        for (BlockPos emitter : layout.emitters()) {
            int index = ring.indexOf(emitter);
            if (index < 0) continue;
            // Ring distances are taken both ways and the shorter one is used. For example, with 12
            // ring blocks, the controller at 0 and an emitter at 9, forward is 3 and backward is
            // 9, so the flow steps +1 three times.
            int forward = Math.floorMod(origin - index, n);
            int backward = Math.floorMod(index - origin, n);
            int dir = forward <= backward ? 1 : -1;
            int steps = Math.min(forward, backward);
            // The trail grows with progress. At 0.5 with 3 steps it reaches Math.round(1.5) = 2
            // blocks.
            int to = Math.round(progress * steps);
            for (int s = 0; s <= to; s++) {
                // The leading block always shows; the trail behind it only sometimes.
                if (s < to && level.random.nextInt(3) != 0) continue;
                BlockPos step = ring.get(Math.floorMod(index + dir * s, n));
                Vec3 p = Vec3.atCenterOf(step);
                // One particle on each side of the frame.
                for (int side = -1; side <= 1; side += 2) {
                    Vec3 q = p.add(normal.scale(side * 0.55));
                    level.sendParticles(dust, q.x, q.y, q.z, 1, 0.2, 0.2, 0.2, 0.0);
                }
            }
        }
    }

    /** Re-orients the controller while idle and refreshes the cached status for the UI. */
    private void refresh() {
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (phase == Phase.IDLE) {
            // Only an idle frame may be re-oriented; a running one would move its openings
            // out from under its portals.
            BlockState fixed = GateFrame.reoriented(serverLevel, worldPosition, getBlockState());
            if (fixed != null) serverLevel.setBlock(worldPosition, fixed, 3);
        }
        GateRegistry.get(serverLevel.getServer()).register(serverLevel.dimension(), worldPosition, code);
        GateStatus computed = computeStatus(serverLevel);
        // Statuses are compared through their saved tags, so clients are sent an update only when
        // something serialised actually changed.
        if (!sameAs(computed)) {
            status = computed;
            setChanged();
            serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    private boolean sameAs(GateStatus other) {
        return status.save().equals(other.save());
    }

    private GateStatus computeStatus(ServerLevel level) {
        List<GateStatus.Issue> issues = new ArrayList<>();

        GateFrame.Result layout = GateFrame.check(level, worldPosition, getBlockState());
        if (!layout.isComplete()) issues.add(new GateStatus.Issue(GateStatus.Type.FRAME_INCOMPLETE, -1));
        if (!layout.isOpeningClear()) issues.add(new GateStatus.Issue(GateStatus.Type.OPENING_BLOCKED, -1));

        double[] pressure = new double[4];
        double[] flow = new double[4];
        boolean[] fed = new boolean[4];
        int[] fluids = {-1, -1, -1, -1};
        Set<PortalFluid> kinds = new HashSet<>();
        int withFluid = 0;
        boolean needsPressure = false;

        // Read the emitters in their fixed corner order — EMITTER_NO_FLUID carries the
        // corner index, which the UI reads as "corner N".
        for (GateFrame.Corner corner : GateFrame.Corner.values()) {
            BlockPos pos = layout.emitters()[corner.ordinal()];
            if (!(level.getBlockEntity(pos) instanceof PortalEmitterBlockEntity emitter)) continue;
            if (layout.isComplete()) {
                orient(level, pos, corner, layout.right(), layout.up());
            }
            pressure[corner.ordinal()] = emitter.pipePressure();
            flow[corner.ordinal()] = emitter.measuredInflow();
            fed[corner.ordinal()] = emitter.isFed();
            PortalFluid fluid = emitter.fluid();
            if (emitter.hasWrongFluid()) {
                // -2 marks a wrong fluid, apart from -1 for no fluid. It still counts as having
                // fluid, so the gate is not treated as receiving.
                fluids[corner.ordinal()] = -2;
                withFluid++;
            } else if (fluid != null) {
                fluids[corner.ordinal()] = fluid.ordinal();
                kinds.add(fluid);
                withFluid++;
            }
        }

        // A gate with no fluid at all is treated as a receiving end, and the per-corner fluid
        // checks are skipped.
        boolean receiving = withFluid == 0;
        // Per-corner checks only apply to a complete frame that has any fluid at all.
        if (!receiving && layout.isComplete()) {
            for (GateFrame.Corner corner : GateFrame.Corner.values()) {
                int fluid = fluids[corner.ordinal()];
                if (fluid == -2) {
                    issues.add(new GateStatus.Issue(GateStatus.Type.EMITTER_WRONG_FLUID, corner.ordinal()));
                } else if (fluid == -1 || pressure[corner.ordinal()] <= 0) {
                    issues.add(new GateStatus.Issue(GateStatus.Type.EMITTER_NO_FLUID, corner.ordinal()));
                } else if (!fed[corner.ordinal()] && phase != Phase.IDLE) {
                    needsPressure = true;
                }
            }
            if (kinds.size() > 1) issues.add(new GateStatus.Issue(GateStatus.Type.MIXED_FLUIDS, -1));
            // Balance is checked only when all four corners have pressure. Missing ones are
            // already reported per corner.
            boolean allFed = pressure[0] > 0 && pressure[1] > 0 && pressure[2] > 0 && pressure[3] > 0;
            if (allFed && !GateMath.isBalanced(pressure, ModConfigs.get(ModConfigs.GATE_PRESSURE_TOLERANCE))) {
                issues.add(new GateStatus.Issue(GateStatus.Type.UNBALANCED, -1));
            }
        }

        // A single fluid kind is required to run. Mixed or absent fluids give no run fluid, so no
        // running cost is computed.
        PortalFluid runFluid = kinds.size() == 1 ? kinds.iterator().next() : null;
        GlobalPos self = GlobalPos.of(level.dimension(), worldPosition);
        GlobalPos destination = null;
        double distance = -1;
        double runningCost = -1;
        boolean destinationUnloaded = false;

        if (code.isEmpty()) {
            issues.add(new GateStatus.Issue(GateStatus.Type.NO_CODE, -1));
        } else {
            List<GlobalPos> targets = GateRegistry.get(level.getServer()).others(code, self);
            if (targets.isEmpty()) issues.add(new GateStatus.Issue(GateStatus.Type.NO_GATE, -1));
            else if (targets.size() > 1) issues.add(new GateStatus.Issue(GateStatus.Type.CODE_OVERUSED, -1));
            else {
                destination = targets.getFirst();
            }
        }

        if (destination != null) {
            boolean crossDimension = !destination.dimension().equals(level.dimension());
            // Distance is -1 across dimensions, where block distance has no meaning.
            distance = crossDimension ? -1 : Math.sqrt(worldPosition.distSqr(destination.pos()));
            if (ModConfigs.isBlacklisted(destination.dimension())) issues.add(new GateStatus.Issue(GateStatus.Type.DEST_BLACKLISTED, -1));
            // Intradimensional fluid cannot cross dimensions.
            if (crossDimension && runFluid == PortalFluid.INTRADIMENSIONAL) {
                issues.add(new GateStatus.Issue(GateStatus.Type.BLUE_CROSS_DIMENSION, -1));
            }
            ServerLevel destLevel = level.getServer().getLevel(destination.dimension());
            if (destLevel != null && destLevel.isLoaded(destination.pos())) {
                if (destLevel.getBlockEntity(destination.pos()) instanceof PortalControllerBlockEntity far) {
                    GateFrame.Result farLayout = GateFrame.check(destLevel, destination.pos(), far.getBlockState());
                    if (flatMismatch(far)) issues.add(new GateStatus.Issue(GateStatus.Type.FLAT_MISMATCH, -1));
                    if (!farLayout.isComplete()) issues.add(new GateStatus.Issue(GateStatus.Type.DEST_INCOMPLETE, -1));
                    if (!farLayout.isOpeningClear()) issues.add(new GateStatus.Issue(GateStatus.Type.DEST_BLOCKED, -1));
                } else {
                    issues.add(new GateStatus.Issue(GateStatus.Type.DEST_INCOMPLETE, -1));
                }
            } else {
                // An unloaded destination is flagged, not reported as an issue, since its frame
                // cannot be inspected.
                destinationUnloaded = true;
            }
            if (runFluid != null) {
                runningCost = GateMath.runningCost(ModConfigs.gateCostParams(), kind(runFluid), crossDimension, distance);
                if (runningCost >= 0 && needsPressure) issues.add(new GateStatus.Issue(GateStatus.Type.PRESSURE_TOO_LOW, -1));
            }
        }

        // What the dial should show. Derived here so the client never has to guess
        // at a warmup it has no timer for.
        float progress = phase == Phase.WARMING ? Math.min(1f, (float) phaseTicks / Math.max(1, warmupTicks))
                : mirroring() ? mirroredProgress : 0f;

        return new GateStatus(layout.missing(), layout.blocked(), pressure, flow, fluids, runFluid == null ? -1 : runFluid.ordinal(),
                destination, distance, runningCost, receiving, destinationUnloaded, issues,
                phase.ordinal(), progress, drivenBy != null, closeReason);
    }

    private static GateMath.Fluid kind(PortalFluid fluid) {
        return switch (fluid) {
            case INTRADIMENSIONAL -> GateMath.Fluid.BLUE;
            case INTERDIMENSIONAL -> GateMath.Fluid.GREEN;
            case CREATIVE -> GateMath.Fluid.CREATIVE;
        };
    }

    /** Sets the emitter's blockstate to match its corner and the frame's axes. */
    private static void orient(ServerLevel level, BlockPos pos, GateFrame.Corner corner,
                               net.minecraft.core.Direction right, net.minecraft.core.Direction up) {
        BlockState current = level.getBlockState(pos);
        BlockState updated = GateFrame.orientEmitter(current, corner, right, up);
        // This compares by identity, so an unchanged state returned as the same object causes no
        // block update.
        if (updated != current) level.setBlock(pos, updated, 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Code", code);
        tag.put("Status", status.save());
        if (gateId != null) tag.putUUID("GateId", gateId);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putString("OwnerName", ownerName);
        tag.putString("DisplayName", displayName);
        tag.putBoolean("Public", isPublic);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (String name : blacklist) list.add(net.minecraft.nbt.StringTag.valueOf(name));
        tag.put("Blacklist", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        code = sanitize(tag.getString("Code"));
        status = tag.contains("Status") ? GateStatus.load(tag.getCompound("Status")) : GateStatus.EMPTY;
        closeReason = status.closeReason();
        // A tag without a GateId keeps the id already held rather than clearing it.
        gateId = tag.hasUUID("GateId") ? tag.getUUID("GateId") : gateId;
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        ownerName = tag.getString("OwnerName");
        displayName = tag.getString("DisplayName");
        isPublic = tag.getBoolean("Public");
        blacklist.clear();
        // Entries of any other type than string are skipped.
        for (net.minecraft.nbt.Tag entry : tag.getList("Blacklist", net.minecraft.nbt.Tag.TAG_STRING)) blacklist.add(entry.getAsString());
    }

    @Override
    public CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag carries the full saved data, including status, so the client UI gets
        // everything it shows.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
