package com.stone.createinterdimensional.content.gate;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.content.portal.PortalMeltEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * A Gate's slicing front: a growing ring at the portal's height that breaks blocks and kills or removes
 * entities it passes over. Portals themselves are spared.
 */
public final class GateSlice {
	/**
	 * Damage type key used for slice kills; it must exist in the damage type registry or building
	 * the damage source fails.
	 */
	public static final ResourceKey<DamageType> SLICED = ResourceKey.create(Registries.DAMAGE_TYPE, CreateInterdimensional.asResource("sliced"));

	private GateSlice() {}

	/**
	 * Front's distance from the centre at progress `t` (clamped to 0..1). Quick at first then settling.
	 */
	public static double radius(double t, double max) {
		// Clamp so progress outside 0..1 never overshoots max or runs backwards.
		double k = Math.max(0, Math.min(1, t));
		// Ease-out cubic: at t = 0.5 the front is at 1 - 0.125 = 0.875 of max, at t = 1 it is
		// exactly max.
		return max * (1 - (1 - k) * (1 - k) * (1 - k));
	}

	/**
	 * Process the ring between r0 and r1, breaking blocks and hitting entities when the config allows it.
	 */
	public static void sweep(ServerLevel level, GatePortalEntity portal, double r0, double r1) {
		// An empty or reversed ring does nothing, so repeated calls with the same radius are
		// harmless.
		if (r1 <= r0) return;
		Vec3 centre = portal.center();
		// Only the one block layer holding the portal's centre is cut.
		int y = (int) Math.floor(centre.y);

		if (ModConfigs.get(ModConfigs.GATE_SLICE_BREAKS_BLOCKS))
			breakBlocks(level, centre, y, r0, r1);

		if (ModConfigs.get(ModConfigs.GATE_SLICE_KILLS))
			hitEntities(level, portal, centre, y, r0, r1);
	}

	/** Destroy all blocks within the swept ring, at the portal's height. */
	private static void breakBlocks(ServerLevel level, Vec3 centre, int y, double r0, double r1) {
		// Created lazily so a sweep that breaks nothing never asks for a fake player.
		FakePlayer breaker = null;
		// scan the bounding square of the outer radius
		int reach = (int) Math.ceil(r1) + 1;
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int x = (int) Math.floor(centre.x) - reach; x <= (int) Math.floor(centre.x) + reach; x++) {
			for (int z = (int) Math.floor(centre.z) - reach; z <= (int) Math.floor(centre.z) + reach; z++) {
				// test the centre of the block against the half-open ring (r0, r1], so consecutive sweeps hit each block once
				double dx = x + 0.5 - centre.x;
				double dz = z + 0.5 - centre.z;
				double d = Math.sqrt(dx * dx + dz * dz);
				// Because of the half-open interval, r0 = 0 never hits the block whose centre is
				// the portal's centre.
				if (d <= r0 || d > r1) continue;
				pos.set(x, y, z);
				// Skipped so the sweep never forces chunk loading; blocks in unloaded chunks stay
				// standing.
				if (!level.isLoaded(pos)) continue;
				BlockState state = level.getBlockState(pos);
				if (state.isAir()) continue;
				// A negative destroy speed marks unbreakable blocks, such as bedrock.
				if (state.getDestroySpeed(level, pos) < 0) continue;

				if (breaker == null) breaker = FakePlayerFactory.getMinecraft(level);
				// The mutable position is reused on the next iteration, so the event and later
				// calls get their own copy.
				BlockPos at = pos.immutable();
				// Posting a break event lets protection handlers veto the cut; cancelled blocks
				// are left intact.
				if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, at, state, breaker)).isCanceled()) continue;

				BlockEntity be = level.getBlockEntity(at);
				// Emptied first so the container's items are not spilled when the block goes.
				if (be instanceof Container c) c.clearContent();
				// false: the block itself drops no item.
				level.destroyBlock(at, false);
			}
		}
	}

	/** Kill living entities the ring touched, and discard items, orbs, projectiles and falling blocks. */
	private static void hitEntities(ServerLevel level, GatePortalEntity portal, Vec3 centre, int y, double r0, double r1) {
		// A one-block-high box at the cut layer, widened by 2 so entities straddling the outer
		// edge are still found.
		AABB band = new AABB(centre.x - r1 - 2, y, centre.z - r1 - 2, centre.x + r1 + 2, y + 1, centre.z + r1 + 2);
		DamageSource sliced = level.damageSources().source(SLICED);

		// The gate portal entity itself is excluded by getEntities.
		for (Entity entity : level.getEntities(portal, band, e -> e.isAlive() && touched(e, centre, r0, r1))) {
			// portals are never sliced
			if (entity instanceof GatePortalEntity || entity instanceof PortalEntity || entity instanceof PortalMeltEntity) continue;
			// Creative and spectator players are never hit.
			if (entity instanceof ServerPlayer player && (player.isCreative() || player.isSpectator())) continue;

			if (entity instanceof LivingEntity living) {
				// Maximum damage kills unless the damage is cancelled or the entity is immune to
				// this type.
				living.hurt(sliced, Float.MAX_VALUE);
			} else if (entity instanceof ItemEntity || entity instanceof ExperienceOrb || entity instanceof Projectile || entity instanceof FallingBlockEntity) {
				// Other entity kinds that the ring touches are left alone.
				entity.discard();
			}
		}
	}

	/**
	 * Whether the entity's horizontal footprint overlaps the ring between r0 and r1.
	 */
	private static boolean touched(Entity entity, Vec3 centre, double r0, double r1) {
		AABB box = entity.getBoundingBox();
		// nearest/farthest point of the footprint from the centre, in the horizontal plane
		double nx = Math.max(box.minX - centre.x, Math.max(0, centre.x - box.maxX));
		double nz = Math.max(box.minZ - centre.z, Math.max(0, centre.z - box.maxZ));
		double near = Math.sqrt(nx * nx + nz * nz);
		// The farthest corner along x, used to see if any part reaches out past r0.
		double fx = Math.max(Math.abs(box.minX - centre.x), Math.abs(box.maxX - centre.x));
		double fz = Math.max(Math.abs(box.minZ - centre.z), Math.abs(box.maxZ - centre.z));
		double far = Math.sqrt(fx * fx + fz * fz);
		// The footprint overlaps the ring when some point is within r1 and some point is at least
		// r0 away; a box spanning 1..2 on x at z = centre touches a ring from 1.5 to 3.
		return near <= r1 && far >= r0;
	}
}
