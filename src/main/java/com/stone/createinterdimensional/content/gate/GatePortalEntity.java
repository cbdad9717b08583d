package com.stone.createinterdimensional.content.gate;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.FormationPath;
import com.stone.createinterdimensional.client.PortalAmbientSound;
import com.stone.createinterdimensional.client.PortalVisuals;
import com.stone.createinterdimensional.client.particle.GoopParticle;
import com.stone.createinterdimensional.client.pit.PitPassageClient;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.portal.FloorPull;
import com.stone.createinterdimensional.content.portal.HummingPortal;
import com.stone.createinterdimensional.content.portal.PassThrough;
import com.stone.createinterdimensional.content.portal.PortalClock;
import com.stone.createinterdimensional.content.portal.PortalCrossing;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.portal.PortalRipples;
import com.stone.createinterdimensional.registry.ModParticles;
import com.stone.createinterdimensional.registry.ModSounds;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Portal Gate: a fluid layer linked to a partner gate. It is sprayed into
 * place, tears open, lets entities pass to its partner, and closes either
 * cleanly or, on an error, unstably. Gates are never saved; their controller
 * keeps them alive.
 */
public class GatePortalEntity extends Entity implements HummingPortal, PortalCrossing.Surface {

	public static final float RADIUS = 1.5f;
	/** Distance of an attached layer's position from its block face. */
	public static final double ATTACH_OFFSET = 0.44;
	/**
	 * Smaller than RADIUS, so the passage only triggers inside the visible rim.
	 */
	private static final double TRIGGER_RADIUS = 1.35;

	/* ---- timeline (ticks) ---- */
	public static final int SPRAY_TICKS = 12;
	public static final int FORMATION_TICKS = 56;
	public static final int TEAR_TICKS = 24;
	/** Reveal duration after the tear, used by pit layers. */
	public static final int REVEAL_TICKS = 48;
	/** Length of the clean close's shrinking fight. */
	public static final int FIGHT_TICKS = 22;
	/**
	 * Ticks into a clean close at which the layer has fully faded, the close sound plays and the
	 * entity is discarded three ticks later.
	 */
	public static final int POP_AT = 46;

	/**
	 * Scale the border holds at each beat of a clean close's fight; the scale
	 * eases between consecutive beats.
	 */
	private static final int[] FIGHT_TIMES = {0, 6, 11, 17, FIGHT_TICKS};
	/**
	 * Each scale pairs with the FIGHT_TIMES entry at the same index, so both arrays must keep the
	 * same length. The fight dips to 0.75, recovers to 0.90, dips to 0.50 and ends at 0.65.
	 */
	private static final float[] FIGHT_SCALES = {1f, 0.75f, 0.90f, 0.50f, 0.65f};

	/** Ticks without a keep-alive before the gate closes with an error. */
	private static final int KEEP_ALIVE_TICKS = 40;
	/** Reach around the bounding box when looking for entities. */
	public static final double SCAN_RANGE = 3.0;

	public enum Phase {
		SPRAY, FORMATION, TEAR,
		REVEAL, OPEN, CLEAN_CLOSE,
		UNSTABLE;

		public boolean isClosing() {
			return this == CLEAN_CLOSE || this == UNSTABLE;
		}
	}

	private static final EntityDataAccessor<Direction> DATA_FACING =
		SynchedEntityData.defineId(GatePortalEntity.class, EntityDataSerializers.DIRECTION);
	/** Horizontal-floor portals (facing = UP) need a second axis. */
	private static final EntityDataAccessor<Direction> DATA_RIGHT =
		SynchedEntityData.defineId(GatePortalEntity.class, EntityDataSerializers.DIRECTION);
	private static final EntityDataAccessor<Byte> DATA_FLUID =
		SynchedEntityData.defineId(GatePortalEntity.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Byte> DATA_PHASE =
		SynchedEntityData.defineId(GatePortalEntity.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Long> DATA_PHASE_START =
		SynchedEntityData.defineId(GatePortalEntity.class, EntityDataSerializers.LONG);
	/** When the portal's own animation loop began. */
	private static final EntityDataAccessor<Long> DATA_LOOP_START =
		SynchedEntityData.defineId(GatePortalEntity.class, EntityDataSerializers.LONG);
	/** Which side of its block face the layer is attached to: -1, 0 or +1. */
	private static final EntityDataAccessor<Byte> DATA_ATTACHED =
		SynchedEntityData.defineId(GatePortalEntity.class, EntityDataSerializers.BYTE);

	/** The linked gate. */
	@Nullable
	private UUID partnerId;
	@Nullable
	private ResourceKey<Level> partnerDimension;
	/** Refreshed by the controller; when it stops arriving, the gate closes. */
	private int lastKeepAlive;
	/** The facing of the registered passage area, or null while none is registered. */
	@Nullable
	private Direction areaFacing;
	/** The slice radius already swept, so it only advances. */
	private double sliced;
	private final PortalCrossing crossing = new PortalCrossing();
	private final Set<UUID> pitEntered = ConcurrentHashMap.newKeySet();
	/** Entities the pit brought here. */
	private final Set<UUID> pitArrivals = ConcurrentHashMap.newKeySet();
	/** When each entity arrived through the pit (game time). */
	private final Map<UUID, Long> pitArrivedAt =
		new ConcurrentHashMap<>();
	/** When each entity entered the pit (game time). */
	private final Map<UUID, Long> pitEnteredAt =
		new ConcurrentHashMap<>();
	/** Whether the pit entry and exit areas are registered. */
	private boolean pitAreas;
	private boolean ambientStarted;
	@Nullable
	private Phase lastPhase;
	private boolean closeBurstDone;
	/** Surface ripples for the forming fluid. */
	@Nullable
	private PortalRipples ripples;

	/** Depth of the pass-through slab on each side of the plane, in blocks. */
	private static final int AREA_DEPTH = 2;
	private static final int FLAT_AREA_DEPTH = 3;
	/** Maximum distance from the face that still counts as inside the area. */
	private static final double AREA_MAX_FROM_FACE = 1.5;

	/** Where the gate first ticked; moving away from it closes the gate. */
	private Vec3 homePos;
	private ResourceKey<Level> homeLevel;

	public GatePortalEntity(EntityType<?> type, Level level) {
		super(type, level);
		noPhysics = true;
		setNoGravity(true);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_FACING, Direction.NORTH);
		builder.define(DATA_RIGHT, Direction.EAST);
		builder.define(DATA_FLUID, (byte) 0);
		builder.define(DATA_PHASE, (byte) 0);
		builder.define(DATA_PHASE_START, 0L);
		builder.define(DATA_LOOP_START, 0L);
		builder.define(DATA_ATTACHED, (byte) 0);
	}

	/** Marks the layer as attached to a block face; only the sign of {@code side} is kept. */
	public void setAttached(int side) {
		// Only -1, 0 or +1 is stored; for example setAttached(5) records +1.
		entityData.set(DATA_ATTACHED, (byte) Integer.signum(side));
	}

	public int attachedSide() {
		return entityData.get(DATA_ATTACHED);
	}

	/** The block plane: the position sits {@link #ATTACH_OFFSET} out from the block. */
	public Vec3 layerCenter() {
		// With side +1 the position sits 0.44 along the normal, and subtracting that gives the
		// block plane. With side 0 the result is the position itself.
		return position().subtract(normal().scale(attachedSide() * ATTACH_OFFSET));
	}

	public void setup(Direction facing, PortalFluid fluid) {
		// Vertical facings have no clockwise turn, so floor and ceiling gates default their
		// in-plane axis to EAST.
		setup(facing, facing.getAxis() == Direction.Axis.Y ? Direction.EAST : facing.getClockWise(),
			fluid);
	}

	public void setup(Direction facing, Direction right, PortalFluid fluid) {
		entityData.set(DATA_FACING, facing);
		// The right axis must be horizontal, because right() drops its Y. A vertical value is
		// replaced with EAST.
		entityData.set(DATA_RIGHT, right.getAxis() == Direction.Axis.Y ? Direction.EAST : right);
		entityData.set(DATA_FLUID, (byte) fluid.ordinal());
		setYRot(facing.getAxis() == Direction.Axis.Y ? 0f : facing.toYRot());
		// The box depends on facing, so it is rebuilt here and again on the client when the synced
		// facing arrives.
		setBoundingBox(makeBoundingBox());
		setPhase(Phase.SPRAY);
	}

	public void link(UUID partner, ResourceKey<Level> dimension) {
		partnerId = partner;
		partnerDimension = dimension;
	}

	public void keepAlive() {
		lastKeepAlive = tickCount;
	}

	public Direction getFacing() {
		return entityData.get(DATA_FACING);
	}

	public boolean isFlat() {
		return getFacing().getAxis() == Direction.Axis.Y;
	}

	/** A stable in-plane axis, shared by server and client. */
	public Direction rightDirection() {
		return isFlat() ? entityData.get(DATA_RIGHT) : getFacing().getClockWise();
	}

	public PortalFluid getFluid() {
		// Clamped so an out-of-range synced byte maps to the last fluid instead of throwing.
		return PortalFluid.values()[
			Mth.clamp(entityData.get(DATA_FLUID), 0, PortalFluid.values().length - 1)];
	}

	public Phase getPhase() {
		// Same clamp as getFluid: a bad byte reads as the last phase.
		return Phase.values()[
			Mth.clamp(entityData.get(DATA_PHASE), 0, Phase.values().length - 1)];
	}

	public void setPhase(Phase phase) {
		long start = PortalClock.now(this);
		// The animation loop starts when the tear or the reveal ends. A tear begun at tick 100
		// starts its loop at 124. Other phases leave the loop start unchanged.
		if (phase == Phase.TEAR)
			entityData.set(DATA_LOOP_START, start + TEAR_TICKS);
		else if (phase == Phase.REVEAL)
			entityData.set(DATA_LOOP_START, start + REVEAL_TICKS);
		// The phase is sent as its ordinal byte, so reordering Phase changes what clients decode.
		entityData.set(DATA_PHASE, (byte) phase.ordinal());
		entityData.set(DATA_PHASE_START, start);
	}

	/** Ticks since the phase began; negative while a closing phase is un-revealing. */
	public float phaseAge(float partialTick) {
		return PortalClock.now(this) + partialTick - entityData.get(DATA_PHASE_START);
	}

	/** Ticks since the animation loop began. */
	public float loopTime(float partialTick) {
		return PortalClock.now(this) + partialTick - entityData.get(DATA_LOOP_START);
	}

	/** Whether this layer carries a pit; a pit layer has no surface passage of its own. */
	public boolean hasPit() {
		return false;
	}

	public boolean isPassable() {
		if (hasPit())
			return getPhase() == Phase.OPEN;
		// A surface gate stays passable only for the first FIGHT_TICKS (22) of a clean close. A
		// pit layer is passable only while OPEN.
		return getPhase() == Phase.OPEN
			|| getPhase() == Phase.CLEAN_CLOSE && phaseAge(0) < FIGHT_TICKS;
	}

	/**
	 * Starts closing the gate. A failing close respects the explode toggle -
	 * when it is off the portal closes cleanly anyway.
	 */
	public void close(boolean clean) {
		Phase phase = getPhase();
		// A second close call while already closing is ignored, so the first close's timing and
		// kind stand.
		if (phase.isClosing())
			return;
		/* the close un-plays the reveal from however far it had got */
		int unreveal = phase == Phase.OPEN && hasPit() ? REVEAL_TICKS
			: phase == Phase.REVEAL ? Mth.clamp((int) phaseAge(0), 0, REVEAL_TICKS) : 0;
		// The un-reveal length above is taken from the old phase before setPhase replaces it. With
		// the explode toggle off, an error close becomes a clean one.
		if (!clean && !ModConfigs.get(ModConfigs.GATE_EXPLODE_ON_ERROR))
			clean = true;
		if (!clean) {
			setPhase(Phase.UNSTABLE);
		} else {
			setPhase(Phase.CLEAN_CLOSE);
			/* a close during the buildup skips ahead to the pop */
			if (phase == Phase.SPRAY || phase == Phase.FORMATION)
				entityData.set(DATA_PHASE_START, PortalClock.now(this) - POP_AT);
		}
		// A phase start in the future makes phaseAge negative. For example, closing an open pit
		// layer sets it 48 ticks ahead, so getRevealFrame counts 48 down to 0 before the close
		// itself begins.
		if (unreveal > 0) /* start in the future so the phase age counts up through the un-reveal */
			entityData.set(DATA_PHASE_START, PortalClock.now(this) + unreveal);
	}

	/**
	 * Reveal frame for a layer carrying a pit (0..{@link #REVEAL_TICKS}), or -1
	 * when there is no reveal to show.
	 */
	public float getRevealFrame(float partialTick) {
		if (!hasPit())
			return -1;
		float age = phaseAge(partialTick);
		return switch (getPhase()) {
			case REVEAL -> Mth.clamp(age, 0, REVEAL_TICKS);
			case OPEN -> REVEAL_TICKS;
			/* the close plays the same frames backwards, from wherever we were */
			case CLEAN_CLOSE, UNSTABLE ->
				age < 0 ? Math.min(-age, REVEAL_TICKS) : -1;
			default -> -1;
		};
	}

	private boolean unrevealing() {
		// True only during the future-dated start set by close().
		return getPhase().isClosing() && phaseAge(0) < 0;
	}

	/* ---- PortalCrossing.Surface ---- */

	@Override
	public Vec3 center() {
		return position();
	}

	@Override
	public Vec3 normal() {
		Direction f = getFacing();
		return new Vec3(f.getStepX(), f.getStepY(), f.getStepZ());
	}

	public Vec3 planeUp() {
		return right().cross(normal());
	}

	@Override
	public double passRadius() {
		return TRIGGER_RADIUS;
	}

	@Override
	public boolean twoSided() {
		return true;
	}

	/** Floor layers attached below sink their passage into the block by the configured depth. */
	@Override
	public double passDepth() {
		// Only floor surface layers attached below sink. Pit and wall layers keep their passage at
		// the plane.
		return isFlat() && !hasPit() && attachedSide() < 0
			? ModConfigs.get(ModConfigs.PORTAL_FLOOR_SINK_DEPTH) : 0;
	}

	public PortalCrossing crossing() {
		return crossing;
	}

	public PortalRipples ripples() {
		// Created lazily and seeded from the UUID, so a given gate's ripple pattern is the same
		// every time.
		if (ripples == null)
			ripples = new PortalRipples(getUUID().getLeastSignificantBits());
		return ripples;
	}

	public Vec3 right() {
		Direction r = rightDirection();
		return new Vec3(r.getStepX(), 0, r.getStepZ());
	}

	/** The surface passage: a slab of block positions behind the plane on both sides. */
	public PassThrough.Area passArea() {
		Vec3 c = layerCenter();
		Vec3 n = normal();
		Set<BlockPos> blocks = new HashSet<>();
		/* flat layers reach a block deeper */
		int depth = isFlat() ? FLAT_AREA_DEPTH : AREA_DEPTH;
		/* one slab behind each face */
		blocks.addAll(PassThrough.blocksBehind(c.subtract(n.scale(0.5)), n, TRIGGER_RADIUS, depth));
		blocks.addAll(PassThrough.blocksBehind(c.add(n.scale(0.5)), n.scale(-1), TRIGGER_RADIUS, depth));
		return new PassThrough.Area(getId(), level().dimension(), null, true, c, n,
			TRIGGER_RADIUS, Set.copyOf(blocks), true, AREA_MAX_FROM_FACE);
	}

	/** Registers the passage area while the gate is passable and removes it otherwise. */
	private void updatePassArea() {
		if (PortalClock.isPonder(level()))
			return; /* a ponder gate is for looking at, not walking into */
		if (hasPit()) {
			updatePitAreas();
			return;
		}
		boolean want = isPassable();
		// Comparing with the current facing re-registers when the facing changes. A null
		// areaFacing means nothing is registered.
		if (want && areaFacing != getFacing()) {
			PassThrough.register(level().isClientSide, passArea());
			areaFacing = getFacing();
		} else if (!want && areaFacing != null) {
			// Only the server repositions entities. The client just drops its copy of the area.
			if (!level().isClientSide)
				moveOutOfArea();
			PassThrough.unregister(level().isClientSide, getId());
			areaFacing = null;
		}
	}

	/** Entities inside the area are moved onto the plane before the area goes. */
	private void moveOutOfArea() {
		Vec3 c = layerCenter();
		Vec3 n = normal();
		for (Entity entity : level().getEntities(this, getBoundingBox().inflate(SCAN_RANGE),
			e -> PassThrough.isInside(e, getId()))) {
			Vec3 pos = entity.position();
			// This is the signed distance of the entity from the plane. Subtracting it moves the
			// entity onto the plane, so an entity 1.2 blocks behind is moved 1.2 blocks forward.
			double along = pos.subtract(c).dot(n);
			Vec3 target = pos.subtract(n.scale(along));
			entity.teleportTo(target.x, target.y, target.z);
		}
	}

	/* ---- pit layers ---- */

	/** Registers the pit entry and exit areas while passable and removes them otherwise. */
	private void updatePitAreas() {
		boolean want = isPassable();
		// The pitAreas flag keeps registration to once per passable stretch. Closing also notifies
		// PitPassage.
		if (want && !pitAreas) {
			PassThrough.register(level().isClientSide, PitPassage.entryArea(this));
			PassThrough.register(level().isClientSide, PitPassage.exitArea(this));
			pitAreas = true;
		} else if (!want && pitAreas) {
			removePitAreas();
			PitPassage.closed(this);
		}
	}

	private void removePitAreas() {
		PassThrough.unregister(level().isClientSide, getId());
		PassThrough.unregister(level().isClientSide, PitPassage.exitId(this));
		pitAreas = false;
	}

	/* pit passage state */
	public Set<UUID> pitEntered() {
		return pitEntered;
	}
	public Set<UUID> pitArrivals() {
		return pitArrivals;
	}
	public Map<UUID, Long> pitArrivedAt() {
		return pitArrivedAt;
	}
	public Map<UUID, Long> pitEnteredAt() {
		return pitEnteredAt;
	}

	/** Ticks since the entity entered this pit; {@code -1} if it is not in it. */
	public long ticksInPit(UUID entity) {
		Long at = pitEnteredAt.get(entity);
		// Counted only while the entity is in both the entered set and the time map.
		if (at == null || !pitEntered.contains(entity))
			return -1;
		return level().getGameTime() - at;
	}

	/** Records that an entity arrived through the pit. */
	public void pitArrive(UUID entity) {
		// An arrival leaves the entered set, so ticksInPit reports -1 for it from then on.
		pitEntered.remove(entity);
		pitArrivedAt.put(entity, level().getGameTime());
		pitArrivals.add(entity);
	}

	/** The other end as an entity, if loaded. */
	@Nullable
	private GatePortalEntity partner() {
		if (!(level() instanceof ServerLevel serverLevel) || partnerId == null
			|| partnerDimension == null)
			return null;
		ServerLevel other = serverLevel.getServer().getLevel(partnerDimension);
		return other != null && other.getEntity(partnerId) instanceof GatePortalEntity gate
			? gate : null;
	}

	@Override
	public void onRemovedFromLevel() {
		super.onRemovedFromLevel();
		if (areaFacing != null) {
			PassThrough.unregister(level().isClientSide, getId());
			areaFacing = null;
		}
		if (pitAreas) {
			removePitAreas();
			/* deliberate removal closes the pit; chunk unload does not */
			var reason = getRemovalReason();
			// Chunk unloads only remove the areas. Only a removal that destroys the entity closes
			// the pit.
			if (reason != null && reason.shouldDestroy())
				PitPassage.closed(this);
		}
	}

	/** Signed distance from the plane. */
	public double side(Vec3 point) {
		return point.subtract(center()).dot(normal());
	}

	/** Thin along the facing, {@link #RADIUS} out in the plane. */
	protected AABB makeBoundingBox() {
		Vec3 c = position();
		if (isFlat())
			return new AABB(c.x - RADIUS, c.y - 0.1, c.z - RADIUS,
				c.x + RADIUS, c.y + 0.1, c.z + RADIUS);
		boolean alongX = getFacing().getAxis() == Direction.Axis.X;
		double halfX = alongX ? 0.1 : RADIUS;
		double halfZ = alongX ? RADIUS : 0.1;
		return new AABB(c.x - halfX, c.y - RADIUS, c.z - halfZ,
			c.x + halfX, c.y + RADIUS, c.z + halfZ);
	}

	/** Room for the slice ring to grow past the layer. */
	@Override
	public AABB getBoundingBoxForCulling() {
		// The culling box covers the configured slice radius plus half a block, so the ring stays
		// drawn once it has grown past the layer.
		double r = ringRadius() + 0.5;
		return getBoundingBox().inflate(r, 1, r);
	}

	/** Orientation changes reshape the bounding box. */
	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
		super.onSyncedDataUpdated(key);
		// The client learns the facing only through synced data, so its box must be rebuilt when
		// the data arrives.
		if (DATA_FACING.equals(key) || DATA_RIGHT.equals(key))
			setBoundingBox(makeBoundingBox());
	}

	/**
	 * Tear frame (up to {@link #TEAR_TICKS}), or -1 when no opening is shown.
	 * A clean close holds the open frame through the fight, then steps back.
	 */
	public float getOpeningFrame(float partialTick) {
		float age = phaseAge(partialTick);
		return switch (getPhase()) {
			case SPRAY, FORMATION, UNSTABLE -> -1;
			case TEAR -> Math.min(age, TEAR_TICKS);
			case REVEAL, OPEN -> TEAR_TICKS;
			// After the fight the frame steps back one per tick from TEAR_TICKS - 1. At age 25 it
			// is 24 - 1 - 3 = 20.
			case CLEAN_CLOSE -> age < FIGHT_TICKS ? TEAR_TICKS
				: TEAR_TICKS - 1 - (age - FIGHT_TICKS);
		};
	}

	/**
	 * Scale of the layer during a clean close: it eases between the beats of
	 * {@link #FIGHT_SCALES} and wobbles briefly after each turn.
	 */
	public float getCloseScale(float partialTick) {
		if (getPhase() != Phase.CLEAN_CLOSE)
			return 1;
		float age = phaseAge(partialTick);
		if (age < 0)
			return 1;
		int last = FIGHT_TIMES.length - 1;
		/* past the fight the scale stays at its last value */
		float base = FIGHT_SCALES[last];
		int turn = last;
		for (int i = 0; i < last; i++) {
			if (age < FIGHT_TIMES[i + 1]) {
				// Example: at age 8, in the 6..11 beat, t = 0.4. Smoothstep gives 0.352, and the
				// scale is 0.75 + 0.15 × 0.352 ≈ 0.80.
				float t = (age - FIGHT_TIMES[i]) / (FIGHT_TIMES[i + 1] - FIGHT_TIMES[i]);
				t = t * t * (3 - 2 * t); /* smoothstep: ease in, ease out */
				base = Mth.lerp(t, FIGHT_SCALES[i], FIGHT_SCALES[i + 1]);
				turn = i;
				break;
			}
		}
		/* a damped oscillation from each turning point; the first segment stays still */
		float since = Math.max(0, age - FIGHT_TIMES[turn]);
		// The wobble peaks near 0.03 and decays by e^(-0.3) per tick after each turn.
		float wobble = turn == 0 ? 0 : 0.03f * Mth.sin(since * 2.2f) * (float) Math.exp(-since * 0.3f);
		return base + wobble;
	}

	/* ---- the unstable close ---- */

	/** Number of frames the unstable close plays. */
	public static final int UNSTABLE_FRAMES = 80;
	/** Tick of the unstable close at which the layer bursts. */
	public static final int BURST_AT = 78;
	/** Duration of the slice ring after the burst. */
	public static final int RING_TICKS = 24;

	/** The configured radius of the unstable close's slice. */
	public static double ringRadius() {
		return ModConfigs.get(ModConfigs.GATE_SLICE_RADIUS);
	}

	/** The slice ring's progress (0..1) after the burst, or -1 when there is no ring. */
	public float getRingProgress(float partialTick) {
		if (getPhase() != Phase.UNSTABLE)
			return -1;
		// Example: at age 90, progress is (90 - 78) / 24 = 0.5. The ring exists only for ticks 78
		// to 101.
		float time = (phaseAge(partialTick) - BURST_AT) / RING_TICKS;
		return time < 0 || time >= 1 ? -1 : time;
	}

	/** Frame of the unstable close (0..{@link #UNSTABLE_FRAMES}-1), or -1 outside it. */
	public int getUnstableFrame(float partialTick) {
		if (getPhase() != Phase.UNSTABLE)
			return -1;
		float age = phaseAge(partialTick);
		int frame = (int) age;
		return age < 0 || frame >= UNSTABLE_FRAMES ? -1 : frame;
	}

	/** Frame of the formation (0..{@link #FORMATION_TICKS}-1), or -1 outside it. */
	public int getFormationFrame(float partialTick) {
		if (getPhase() != Phase.FORMATION)
			return -1;
		return Mth.clamp((int) phaseAge(partialTick), 0, FORMATION_TICKS - 1);
	}

	/** Additive flash at the start of the tear. */
	public float getFlash(float partialTick) {
		// Full flash at the start of the tear, fading linearly to zero by tick 6.
		return getPhase() == Phase.TEAR
			? Math.max(0f, 1f - phaseAge(partialTick) / 6f) : 0f;
	}

	/** Layer alpha: hidden during formation, fading in on the tear and out on the close. */
	@Override
	public float getFade(float partialTick) {
		float age = phaseAge(partialTick);
		return switch (getPhase()) {
			case SPRAY, FORMATION -> 0f;
			case TEAR -> Mth.clamp(age / TEAR_TICKS, 0f, 1f);
			case REVEAL, OPEN -> 1f;
			// Fully faded at POP_AT (46). A negative age during the un-reveal clamps to full
			// alpha.
			case CLEAN_CLOSE -> 1f - Mth.clamp(age / POP_AT, 0f, 1f);
			case UNSTABLE -> age < BURST_AT ? 1f : 0f;
		};
	}

	/** Pitch rises toward the burst of an unstable close. */
	@Override
	public float getPitch(float partialTick) {
		if (getPhase() != Phase.UNSTABLE)
			return 1f;
		float t = Mth.clamp(phaseAge(partialTick) / BURST_AT, 0f, 1f);
		// Pitch rises quadratically from 1.0 to 1.8 at the burst and holds there after it.
		return 1f + 0.8f * t * t;
	}

	/**
	 * Gates never move on their own; one that has moved beyond the configured
	 * tolerance, or changed dimension, is logged and closed with an error.
	 */
	private void checkHome() {
		// The first tick records the home position and dimension, and the check starts from the
		// next tick.
		if (homePos == null) {
			homePos = position();
			homeLevel = level().dimension();
			return;
		}
		// Gates that are already closing are not checked again, so close(false) is not repeated.
		if (getPhase().isClosing())
			return;
		double tolerance = ModConfigs.get(ModConfigs.PORTAL_HOME_TOLERANCE);
		if (level().dimension().equals(homeLevel)
			&& position().distanceTo(homePos) <= tolerance)
			return;
		CreateInterdimensional.LOGGER.warn(
			"Portal Gate moved from {} in {} to {} in {}; closing it with an error",
			homePos, homeLevel.location(), position(), level().dimension().location());
		close(false);
	}

	/* ---- Entity plumbing ------------------------------------------------- */

	@Override
	public boolean canChangeDimensions(Level oldLevel, Level newLevel) {
		return false;
	}

	@Nullable
	@Override
	public Entity changeDimension(DimensionTransition transition) {
		return null;
	}

	@Override
	public boolean teleportTo(ServerLevel level, double x, double y, double z,
		Set<RelativeMovement> relatives, float yaw, float pitch) {
		return false;
	}

	/**
	 * Gates stay in place, so moveOutOfArea and other teleports have no effect on them.
	 */
	@Override
	public void teleportTo(double x, double y, double z) {
		/* immovable */
	}

	@Override
	public void tick() {
		super.tick();
		updatePassArea();
		if (pitAreas) {
			PitPassage.tick(this, partner());
			if (level().isClientSide)
				PitPassageClient.tick(this);
		}

		if (level().isClientSide) {
			clientTick();
			return;
		}

		checkHome();
		/* an unattended gate closes once its controller stops checking in */
		if (tickCount - lastKeepAlive > KEEP_ALIVE_TICKS && !getPhase().isClosing()) {
			CreateInterdimensional.LOGGER.info(
				"Portal Gate at {} closing with an error: keep-alive lost ({} ticks since its controller last checked in)",
				blockPosition(), tickCount - lastKeepAlive);
			close(false);
		}

		float age = phaseAge(0);
		if (getPhase() == Phase.CLEAN_CLOSE && age >= POP_AT) {
			// The flag keeps the close sound to one play across the remaining ticks.
			if (!closeSoundPlayed)
				level().playSound(null, getX(), getY(), getZ(),
					ModSounds.PORTAL_CLOSE.get(), SoundSource.BLOCKS, 1.2f, 0.9f);
			closeSoundPlayed = true;
			// A clean close is discarded at age 49.
			if (age >= POP_AT + 3)
				discard();
		} else if (getPhase() == Phase.UNSTABLE && age >= BURST_AT) {
			if (!closeSoundPlayed)
				level().playSound(null, getX(), getY(), getZ(),
					ModSounds.PORTAL_CLOSE.get(), SoundSource.BLOCKS, 1.4f, 1.6f);
			closeSoundPlayed = true;
			// Only wall gates slice; flat gates skip the sweep.
			if (level() instanceof ServerLevel serverLevel && !isFlat()) {
				/* the slice grows with the ring; only the newly reached band is swept */
				double reach = GateSlice.radius((age - BURST_AT + 1f) / RING_TICKS,
					ringRadius());
				GateSlice.sweep(serverLevel, this, sliced, reach);
				sliced = Math.max(sliced, reach);
			}
			// An unstable gate is discarded at age 78 + 24 + 2 = 104, after the ring has finished.
			if (age >= BURST_AT + RING_TICKS + 2)
				discard();
		} else if (isPassable()) {
			handlePassage();
		}
	}

	private boolean closeSoundPlayed;

	/* ---- client ---------------------------------------------------------- */

	private void clientTick() {
		Phase phase = getPhase();
		if (!ambientStarted && (phase == Phase.TEAR || phase == Phase.REVEAL
			|| phase == Phase.OPEN || phase.isClosing())) {
			ambientStarted = true;
			PortalAmbientSound.start(this);
		}
		var random = level().random;
		var goop = ModParticles.goop(getFluid());
		float age = phaseAge(0);

		switch (phase) {
			case SPRAY, FORMATION -> {
				/* every corner nozzle sprays, on both faces, toward the formation path */
				boolean spray = (phase == Phase.SPRAY);
				// The spray leads the formation path by 8 ticks. During SPRAY the index runs from
				// -4 up to 7, so nozzles aim at the path's start.
				int arrival = (spray ? (int) age - SPRAY_TICKS : (int) age) + 8;
				double[] blobs = FormationPath.at(arrival);
				for (int sx = -1; sx <= 1; sx += 2)
					for (int sy = -1; sy <= 1; sy += 2)
						for (int face = -1; face <= 1; face += 2)
							spray(goop, sx, sy, face, blobs, random);
				/* during formation, ripples where the fluid currently is */
				if (phase == Phase.FORMATION && random.nextInt(3) == 0) {
					double[] now = FormationPath.at((int) age);
					// Picks one of the two formation points, at index 0 or 2.
					int b = random.nextInt(2) * 2;
					ripples().splash(texPoint(now[b], now[b + 1]).subtract(center()), 0.5,
						PortalClock.now(this));
				}
			}
			case TEAR -> {
				if (lastPhase != Phase.TEAR)
					burst(goop, random);
			}
			case REVEAL, OPEN -> ambientParticles(random);
			case CLEAN_CLOSE -> {
				if (unrevealing())
					break;
				/* the spray in reverse: the nozzles draw the fluid back in, then a final squirt */
				float left = 1f - Mth.clamp(age / POP_AT, 0f, 1f);
				for (int sx = -1; sx <= 1; sx += 2)
					for (int sy = -1; sy <= 1; sy += 2)
						if (random.nextFloat() < 0.3f * left) {
							Vec3 nozzle = nozzle(sx, sy, random.nextBoolean() ? 1 : -1);
							Vec3 in = texPoint(-sx, -sy).subtract(center()).normalize()
								.scale(0.03 + random.nextDouble() * 0.05);
							level().addParticle(goop, nozzle.x, nozzle.y, nozzle.z,
								in.x, in.y + 0.03, in.z);
						}
				// closeBurstDone keeps the final squirt to a single tick per gate.
				if (age >= POP_AT && !closeBurstDone) {
					closeBurstDone = true;
					squirt(goop, random);
				}
			}
			case UNSTABLE -> {
				if (unrevealing())
					break;
				if (age < BURST_AT) {
					/* the disturbance accelerates toward the burst */
					float t = age / BURST_AT;
					int count = (int) (t * t * 6) + (random.nextFloat() < t ? 1 : 0);
					for (int i = 0; i < count; i++)
						fling(goop, random, t);
				} else {
					if (!closeBurstDone) {
						closeBurstDone = true;
						/* a flash at the plane as the layer bursts */
						Vec3 c = center();
						level().addParticle(ParticleTypes.FLASH,
							c.x, c.y, c.z, 0, 0, 0);
					}
					/* edge particles trace the slice ring */
					sliceEdge(goop, random, age);
				}
			}
			default -> {}
		}

		lastPhase = phase;
		PortalVisuals.tickGatePortal(this);
	}

	private Vec3 texPoint(double x, double y) {
		// The x coordinate runs against right(), so texture x = +1 lies on the left as seen from
		// the facing side.
		return center().subtract(right().scale(x)).add(planeUp().scale(y));
	}

	/** A corner nozzle, offset out of the layer toward the given face. */
	private Vec3 nozzle(int sx, int sy, int face) {
		return texPoint(sx * NOZZLE_CORNER, sy * NOZZLE_CORNER)
			.add(layerCenter().subtract(center())) // nozzles sit on the layer plane
			.add(normal().scale(face * NOZZLE_OUT));
	}

	private static final double NOZZLE_CORNER = 1.625;
	private static final double NOZZLE_OUT = 0.64375;
	private static final double DROPLET_CORNER = 1.455;
	/** How far droplets aim clockwise around the layer. */
	private static final double CLOCKWISE_AIM = 0.4;

	private void spray(SimpleParticleType goop,
		int sx, int sy, int face, double[] blobs, RandomSource random) {
		double cx = sx * DROPLET_CORNER, cy = sy * DROPLET_CORNER;
		/* aim at whichever of the two formation points is nearer to this corner */
		boolean nearerA = sq(blobs[0] - cx, blobs[1] - cy)
			<= sq(blobs[2] - cx, blobs[3] - cy);
		double tx = nearerA ? blobs[0] : blobs[2], ty = nearerA ? blobs[1] : blobs[3];
		/* a short step toward that point plus a clockwise sweep around the layer */
		double inLen = Math.max(1e-6, Math.sqrt(sq(tx - cx, ty - cy)));
		double inX = (tx - cx) / inLen, inY = (ty - cy) / inLen;
		double cwLen = Math.sqrt(sq(cx, cy));
		// The tangent (cy, -cx) turns clockwise. The corner (1.455, 1.455) gives (0.707, -0.707).
		double cwX = cy / cwLen, cwY = -cx / cwLen; // clockwise tangent
		Vec3 from = nozzle(sx, sy, face);
		Vec3 to = texPoint(cx + inX * 0.15 + cwX * CLOCKWISE_AIM + random.nextGaussian() * 0.03,
			cy + inY * 0.15 + cwY * CLOCKWISE_AIM + random.nextGaussian() * 0.03); // fan-out
		double[] vel = GoopParticle.launchVelocity(to.x - from.x, to.y - from.y, to.z - from.z, 8);
		level().addParticle(goop, from.x, from.y, from.z, vel[0], vel[1], vel[2]);
	}

	private static double sq(double x, double y) {
		return x * x + y * y;
	}

	/** Goop squirting out of both faces when a clean close finishes. */
	private void squirt(SimpleParticleType goop, RandomSource random) {
		Vec3 c = center();
		for (int i = 0; i < 30; i++) {
			// Even and odd particles alternate faces, so the squirt leaves both sides evenly.
			Vec3 out = normal().scale((i % 2 == 0 ? 1 : -1) * (0.10 + random.nextDouble() * 0.15));
			Vec3 spread = right().scale(random.nextGaussian() * 0.05)
				.add(planeUp().scale(random.nextGaussian() * 0.05))
				.add(0, 0.04, 0); // slight lift
			Vec3 at = c.add(right().scale(random.nextGaussian() * 0.2))
				.add(planeUp().scale(random.nextGaussian() * 0.2));
			level().addParticle(goop, at.x, at.y, at.z,
				out.x + spread.x, out.y + spread.y, out.z + spread.z);
		}
	}

	/** Mostly tangential: particles spin off the layer as it destabilizes. */
	private void fling(SimpleParticleType goop,
		RandomSource random, float t) {
		double a = random.nextDouble() * Math.PI * 2;
		double r = RADIUS * (0.5 + random.nextDouble() * 0.4);
		Vec3 radial = right().scale(Math.cos(a)).add(planeUp().scale(Math.sin(a)));
		Vec3 tangent = right().scale(-Math.sin(a)).add(planeUp().scale(Math.cos(a)));
		Vec3 at = center().add(radial.scale(r));
		double speed = 0.1 + 0.3 * t;
		Vec3 v = tangent.scale(speed)
			.add(radial.scale(speed * 0.6))
			.add(normal().scale((random.nextDouble() - 0.5) * 0.2));
		level().addParticle(goop, at.x, at.y, at.z, v.x, v.y, v.z);
	}

	/** Sparks along the growing slice ring. */
	private void sliceEdge(SimpleParticleType goop,
		RandomSource random, float age) {
		double t = (age - BURST_AT) / RING_TICKS;
		if (t > 1)
			return;
		double r = GateSlice.radius(t, ringRadius());
		Vec3 c = center();
		/* around the circumference, not the filled disc */
		int count = 8 + (int) (r * 3);
		for (int i = 0; i < count; i++) {
			double a = random.nextDouble() * Math.PI * 2;
			double x = c.x + Math.cos(a) * r;
			double z = c.z + Math.sin(a) * r;
			// All edge particles share one height, so the ring draws as a flat circle.
			double y = Math.floor(c.y) + 0.5; // middle of the block row the center is in
			level().addParticle(i % 3 == 0 ? ParticleTypes.ELECTRIC_SPARK
				: goop, x, y, z, Math.cos(a) * 0.15, 0.05, Math.sin(a) * 0.15);
		}
	}

	/** In-plane burst when the tear begins. */
	private void burst(SimpleParticleType goop,
		RandomSource random) {
		Vec3 c = center();
		for (int i = 0; i < 40; i++) {
			double a = random.nextDouble() * Math.PI * 2;
			double speed = 0.12 + random.nextDouble() * 0.12;
			Vec3 v = right().scale(Math.cos(a) * speed)
				.add(planeUp().scale(Math.sin(a) * speed))
				.add(normal().scale((random.nextDouble() - 0.5) * 0.1));
			level().addParticle(goop, c.x, c.y, c.z, v.x, v.y + 0.05, v.z);
		}
	}

	/** Ambient particles while the gate is revealing or open. */
	private void ambientParticles(RandomSource random) {
		var dust = new DustParticleOptions(
			PortalEntity.colorVector(getFluid()), 1.4f);
		Vec3 c = center();
		Vec3 r = right(), n = normal(), up = planeUp();
		/* dust along the rim */
		for (int i = 0; i < 2; i++) {
			double a = random.nextDouble() * Math.PI * 2;
			double rad = RADIUS * (0.92 + random.nextDouble() * 0.1);
			Vec3 at = c.add(r.scale(Math.cos(a) * rad))
				.add(up.scale(Math.sin(a) * rad))
				.add(n.scale((random.nextDouble() - 0.5) * 0.3));
			level().addParticle(dust, at.x, at.y, at.z, 0, 0, 0);
		}
		/* occasional effect particles spread in front of and behind the layer */
		if (random.nextInt(3) == 0) {
			double a = random.nextDouble() * Math.PI * 2;
			double rad = 0.8 + random.nextDouble() * 1.0;
			Vec3 at = c.add(r.scale(Math.cos(a) * rad))
				.add(up.scale(Math.sin(a) * rad))
				.add(n.scale((random.nextDouble() - 0.5) * 1.5));
			level().addParticle(ColorParticleOption.create(
				ParticleTypes.ENTITY_EFFECT,
				0xFF000000 | getFluid().color()), at.x, at.y, at.z, 0, 0.02, 0);
		}
	}

	/* ---- server tick: the crossing --------------------------------------- */

	private void handlePassage() {
		if (!(level() instanceof ServerLevel serverLevel) || partnerId == null
			|| partnerDimension == null || hasPit())
			return; /* pit layers never pass as a surface */
		ServerLevel other = serverLevel.getServer().getLevel(partnerDimension);
		GatePortalEntity partner = other != null && other.getEntity(partnerId) instanceof GatePortalEntity gate
			? gate : null;

		crossing.beginTick();
		for (Entity entity : serverLevel.getEntities(this,
			getBoundingBox().inflate(SCAN_RANGE), GatePortalEntity::canPass)) {
			if (isFlat())
				floorPull(entity);
			/* send the entity across once it has passed the plane and the partner is open */
			PortalCrossing.Result result = crossing.update(this, entity,
				GatePassage.justArrived(entity, this));
			// An entity crosses only once it is past the plane, the partner is loaded and
			// passable, and the entity is off cooldown. The crossing state is cleared before
			// sending, so the entity is not tracked here afterwards.
			if (result.passedFrom() != 0 && partner != null && partner.isPassable()
				&& !GatePassage.onCooldown(entity)) {
				crossing.forget(entity);
				GatePassage.send(entity, this, partner, result.passedFrom());
			}
		}
		crossing.endTick();
	}

	/**
	 * Horizontal pull: non-player entities inside a floor portal's area drift
	 * toward its center at the configured strength. Players are never steered.
	 */
	private void floorPull(Entity entity) {
		double strength = ModConfigs.get(ModConfigs.PORTAL_FLOOR_PULL);
		// No pull when the strength is zero or below, for players, for layers attached above, for
		// entities not below the plane, or for entities outside the registered area.
		if (strength <= 0 || entity instanceof Player
			|| attachedSide() > 0 || entity.getBoundingBox().minY > center().y - 0.05
			|| !PassThrough.isInside(entity, getId()))
			return;
		Vec3 motion = entity.getDeltaMovement();
		double[] v = FloorPull.pull(entity.getX(), entity.getZ(),
			getX(), getZ(), motion.x, motion.z, 0, 0, strength);
		entity.setDeltaMovement(v[0], motion.y, v[1]);
		// Marking the entity makes the server send the changed velocity to clients.
		entity.hurtMarked = true;
	}

	/** Living, unmounted, non-spectator entities that are not portals or contraptions. */
	public static boolean canPass(Entity entity) {
		// Portals and contraptions are excluded, so gates never carry each other or moving
		// structures.
		return entity.isAlive() && !entity.isPassenger() && !entity.isSpectator()
			&& !(entity instanceof GatePortalEntity) && !(entity instanceof PortalEntity)
			&& !(entity instanceof AbstractContraptionEntity);
	}

	@Override
	public boolean shouldBeSaved() {
		/* gates are never saved */
		return false;
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean isAttackable() {
		return false;
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		/* nothing persists; see shouldBeSaved */
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {}
}
