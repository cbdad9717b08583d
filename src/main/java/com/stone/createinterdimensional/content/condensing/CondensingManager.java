/*
 * Runs a timed pulse on a gun item. Starting it stamps a Condensing component with an explode-at
 * time on the stack and registers a Tracked entry under a fresh pulse id. While the stack is held
 * or dropped, tickHeld/tickDropped refresh that entry and detonate when the time comes.
 * onServerTick plays countdown effects for every loaded entry and detonates entries whose stack
 * stopped being ticked, first trying to pull the gun out of a nearby container. A local detonation
 * moves nearby entities to one spot ahead of the initiator, a remote one scatters each entity
 * separately, and onIncomingDamage then shields the moved entities for a while.
 */
package com.stone.createinterdimensional.content.condensing;

import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.cloud.GunId;
import com.stone.createinterdimensional.content.emergency.EmergencyPlanner;
import com.stone.createinterdimensional.content.emergency.SurfaceFinder;
import com.stone.createinterdimensional.content.portal.PortalEntity;
import com.stone.createinterdimensional.registry.ModDataComponents;
import com.stone.createinterdimensional.registry.ModLang;
import com.stone.createinterdimensional.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.joml.Vector3f;

/**
 * Has no instance state: the private constructor blocks creation, and all state lives in the three
 * static collections below, shared by the tick, detonation, damage and shutdown handlers.
 */
public final class CondensingManager {

    /** intra-dimensional portal colour used for every effect of this pulse */
    private static final int BLUE = PortalFluid.INTRADIMENSIONAL.color();
    /** search radius (blocks) for containers around the tracked position */
    private static final int CONTAINER_SEARCH  = 8;
    /** leeway (ticks) after the countdown before a gun that is no longer ticked is detonated here */
    private static final int GRACE_TICKS       = 2;
    /** how long a pulled entity stays immune to explosion and fall damage (10 s) */
    private static final int IMMUNITY_TICKS    = 200;

    /**
     * Last known whereabouts of one charging gun, refreshed by track(); lastAnnouncedSecond starts
     * at -1 so the first effects() call always differs from it and announces the countdown.
     */
    private static final class Tracked {
        Condensing data;
        ResourceKey<Level> dimension;
        Vec3 pos;
        /**
         * Server tick count, not game time, so onServerTick can compare it with its own tick count
         * to tell whether the stack is still being ticked.
         */
        long lastSeenTick;
        /**
         * Null for dropped items and holder-less remote starts; when set, onServerTick will not
         * detonate an orphaned entry while that player is offline.
         */
        @Nullable UUID holderPlayer;
        long lastAnnouncedSecond = -1;
    }

    /**
     * Keyed by pulse id (Condensing.id), not by gun, so every start gets its own entry.
     */
    private static final Map<UUID, Tracked> TRACKED = new HashMap<>();
    /**
     * Pulse ids that onServerTick detonated without finding the stack; the next
     * tickHeld/tickDropped that meets such an id wrecks the stack instead of exploding a second
     * time.
     */
    private static final Set<UUID> DETONATED = new HashSet<>();
    /** while a pulled entity holds this immunity (expiry tick) the blast will not hurt it */
    private static final Map<UUID, Long> IMMUNE_UNTIL = new HashMap<>();

    private CondensingManager() {
    }

    /**
     * Countdowns use the overworld's game time whatever dimension the gun is in, so explodeAt
     * means the same moment in every level.
     */
    private static long gameTime(MinecraftServer server) {
        return server.overworld().getGameTime();
    }

    /**
     * Only the presence of the component is checked; its contents are not.
     */
    public static boolean isCondensing(ItemStack stack) {
        return stack.has(ModDataComponents.CONDENSING);
    }

    /** Starts a local pulse on the gun held by the player. */
    public static void start(ServerPlayer player, ItemStack gun, double distance) {
        // Warmup seconds become ticks at 20 per second, e.g. 5 s gives 100 ticks and explodeAt =
        // now + 100; the message shows warmup / 20 in whole seconds, so 2.5 s (50 ticks) is shown
        // as 2.
        int warmup = (int) Math.round((double) ModConfigs.get(ModConfigs.CONDENSING_WARMUP_SECONDS) * 20.0);
        GunId id = gun.get(ModDataComponents.GUN_ID);
        // A local pulse keeps the player's current yaw, which findLanding later uses as the travel
        // direction; remote is false and a gun without GUN_ID gets an empty designation.
        Condensing data = new Condensing(
                UUID.randomUUID(), player.getUUID(), gameTime(player.server) + warmup, player.getYRot(),
                distance, false, id == null ? "" : id.designation());
        gun.set(ModDataComponents.CONDENSING, data);
        // The stack now carries the countdown; the tick methods read explodeAt back from it each
        // tick.
        track(data, player.serverLevel(), player.position(), player.getUUID());

        player.displayClientMessage(ModLang.CONDENSING_STARTED.get(warmup / 20).withColor(BLUE), true);
        player.serverLevel().playSound(null, player.getX(), player.getY() + 1.0, player.getZ(),
                ModSounds.CONDENSING_CHARGE.get(), SoundSource.PLAYERS, 1f, 0.5f);
    }

    /** Starts a remote pulse on a gun that is not in the owner's hands. */
    public static void startRemote(ItemStack gun, ServerLevel level, Vec3 pos, UUID owner, @Nullable UUID holder, double distance) {
        // A gun already charging keeps its current pulse id and countdown instead of being
        // restarted.
        if (isCondensing(gun)) return;
        int warmup = (int) Math.round((double) ModConfigs.get(ModConfigs.CONDENSING_WARMUP_SECONDS) * 20.0);
        GunId id = gun.get(ModDataComponents.GUN_ID);
        // Yaw is 0 because a remote detonation picks a random direction per entity and never reads
        // it.
        Condensing data = new Condensing(
                UUID.randomUUID(), owner, gameTime(level.getServer()) + warmup, 0f,
                distance, true, id == null ? "" : id.designation());
        gun.set(ModDataComponents.CONDENSING, data);
        track(data, level, pos, holder);

        // Only a holder who is online and is not the owner gets the warning.
        ServerPlayer player = holder == null ? null : level.getServer().getPlayerList().getPlayer(holder);
        if (player != null && !player.getUUID().equals(owner))
            player.displayClientMessage(ModLang.CONDENSING_REMOTE_WARNING.get(warmup / 20).withColor(BLUE), true);
        level.playSound(null, pos.x, pos.y + 1.0, pos.z,
                ModSounds.CONDENSING_CHARGE.get(), SoundSource.PLAYERS, 1f, 0.5f);
    }

    private static Tracked track(Condensing data, ServerLevel level, Vec3 pos, @Nullable UUID holderPlayer) {
        // Reuses the entry for an existing pulse id; setting lastSeenTick to the current tick
        // count is what keeps onServerTick from treating the gun as orphaned.
        Tracked t = TRACKED.computeIfAbsent(data.id(), id -> new Tracked());
        t.data = data;
        t.dimension = level.dimension();
        t.pos = pos;
        t.lastSeenTick = level.getServer().getTickCount();
        t.holderPlayer = holderPlayer;
        return t;
    }

    /** Ticks a charging gun in a player's hands / inventory. */
    public static void tickHeld(ItemStack stack, Player holder) {
        Condensing data = stack.get(ModDataComponents.CONDENSING);
        // Runs only on the server; client-side calls and stacks without the component return at
        // once.
        if (data == null || !(holder.level() instanceof ServerLevel level)) return;

        // remove() is true at most once per id, so the mark is used up by the first stack that
        // meets it.
        if (DETONATED.remove(data.id())) {
            stack.setCount(0); // this gun was already detonated elsewhere and is now wrecked
            return;
        }

        // The position is refreshed every tick so effects and an orphan detonation follow the
        // holder.
        track(data, level, holder.position(), holder.getUUID());

        // The stack is emptied and the entry removed before detonate, so onServerTick cannot
        // handle this pulse again.
        if (gameTime(level.getServer()) >= data.explodeAt()) {
            stack.setCount(0); // consumed - the gun is destroyed by its own explosion
            TRACKED.remove(data.id());
            detonate(level, holder.position(), ModConfigs.get(ModConfigs.CONDENSING_RADIUS_HELD), data);
        }
    }

    /** Ticks a charging gun lying on the ground as a dropped item. */
    public static void tickDropped(ItemStack stack, ItemEntity entity) {
        Condensing data = stack.get(ModDataComponents.CONDENSING);
        if (data == null || !(entity.level() instanceof ServerLevel level)) return;

        // Same flow as tickHeld, but the dropped entity is discarded instead of the stack being
        // emptied.
        if (DETONATED.remove(data.id())) {
            entity.discard();
            return;
        }

        // A null holder means onServerTick never waits for a player before detonating this gun.
        track(data, level, entity.position(), null);

        if (gameTime(level.getServer()) >= data.explodeAt()) {
            entity.discard(); // consumed - the gun is destroyed by its own explosion
            TRACKED.remove(data.id());
            detonate(level, entity.position(), ModConfigs.get(ModConfigs.CONDENSING_RADIUS_DROPPED), data);
        }
    }

    /**
     * Drives the countdown effects and detonates guns that are no longer ticked (e.g. stored in a container).
     * <p>It runs once every server tick.</p>
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long game = gameTime(server);
        long tick = server.getTickCount();

        // Iterates a copy because the loop removes entries from TRACKED.
        for (Tracked t : new ArrayList<>(TRACKED.values())) {
            ServerLevel level = server.getLevel(t.dimension);
            // Entries in a missing dimension or an unloaded chunk are kept untouched and picked up
            // again once loaded.
            if (level == null || !level.isLoaded(BlockPos.containing(t.pos))) continue; // unloaded - resume later

            // Effects run for every loaded entry, including guns still ticked by
            // tickHeld/tickDropped.
            effects(server, level, t, game);

            // ticked within the last instant - handled by tickHeld/tickDropped, not us
            boolean stillTicking = t.lastSeenTick >= tick - 1;
            if (stillTicking) continue;
            // Orphans wait GRACE_TICKS past explodeAt, e.g. explodeAt 1000 is detonated here at
            // game time 1002 or later.
            if (game < t.data.explodeAt() + GRACE_TICKS) continue;
            // the last holder is offline - wait until they are back
            if (t.holderPlayer != null && server.getPlayerList().getPlayer(t.holderPlayer) == null)
                continue;

            // Removed first so the entry cannot be detonated again on a later tick.
            TRACKED.remove(t.data.id());
            // Searched around the last tracked position; the gun is taken out before the block is
            // destroyed, so it is not dropped with the container's contents.
            Optional<BlockPos> container = takeFromContainer(level, BlockPos.containing(t.pos), t.data.id());
            if (container.isPresent()) {
                // condensing gun stored in a container
                level.destroyBlock(container.get(), true); // the container breaks; the gun was already taken out
                detonate(level, Vec3.atCenterOf(container.get()),
                        ModConfigs.get(ModConfigs.CONDENSING_RADIUS_DROPPED), t.data);
            } else {
                // abandoned gun without a holder nor container
                DETONATED.add(t.data.id()); // wrecks the stack should it be ticked again
                detonate(level, t.pos, ModConfigs.get(ModConfigs.CONDENSING_RADIUS_DROPPED), t.data);
            }
        }
    }

    private static void effects(MinecraftServer server, ServerLevel level, Tracked t, long game) {
        // Negative once explodeAt has passed, so an orphan waiting out its grace ticks shows no
        // effects.
        long ticksLeft = t.data.explodeAt() - game;
        if (ticksLeft < 0) return;
        // max(1, …) avoids dividing by zero when the warmup is set to 0.
        double warmup = Math.max(1, (double) ModConfigs.get(ModConfigs.CONDENSING_WARMUP_SECONDS) * 20.0);
        // Progress climbs from 0 to 1, e.g. warmup 100 and 25 ticks left give 0.75; min caps it at
        // 1, and it drops below 0 only if ticksLeft exceeds the currently configured warmup.
        float progress = (float) Math.min(1.0, 1.0 - (double) ticksLeft / warmup);

        // Three dust motes 120° apart circle at 0.5 rad per tick; the ring shrinks from radius 1.2
        // to 0.4 and rises by progress blocks.
        double angle = game * 0.5;
        double r = 1.2 - 0.8 * progress;
        for (int i = 0; i < 3; i++) {
            double a = angle + i * (Math.PI * 2 / 3);
            level.sendParticles(dust(1.0f), t.pos.x + Math.cos(a) * r, t.pos.y + 0.6 + progress,
                    t.pos.z + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
        // Portal particles only on every fourth game tick.
        if (game % 4 == 0)
            level.sendParticles(ParticleTypes.PORTAL, t.pos.x, t.pos.y + 1.0, t.pos.z, 4, 0.4, 0.6, 0.4, 0.3);

        // Ceiling division into seconds: 41 ticks left gives 3, 40 gives 2, 1 gives 1.
        long secondsLeft = (ticksLeft + 19) / 20;
        boolean lastSeconds = secondsLeft <= 3;
        // Above 3 seconds it beeps once per new second; at 3 or fewer it beeps every 10 game
        // ticks, twice a second, with volume rising from 0.8 to 1.4 and pitch from 0.5 to 2.0 as
        // progress grows.
        boolean beep = lastSeconds ? (game % 10 == 0) : (secondsLeft != t.lastAnnouncedSecond);
        if (beep)
            level.playSound(null, t.pos.x, t.pos.y + 1.0, t.pos.z, ModSounds.CONDENSING_CHARGE.get(),
                    SoundSource.PLAYERS, 0.8f + progress * 0.6f, 0.5f + progress * 1.5f);

        // The second is recorded even when the initiator is offline, so the message for that
        // second is not sent later.
        if (secondsLeft != t.lastAnnouncedSecond) {
            t.lastAnnouncedSecond = secondsLeft;
            ServerPlayer initiator = server.getPlayerList().getPlayer(t.data.initiator());
            if (initiator != null)
                initiator.displayClientMessage(ModLang.CONDENSING_COUNTDOWN.get(secondsLeft).withColor(BLUE), true);
        }
    }

    /** Searches item handlers near {@code center} for this gun and removes it, so the container can be broken without dropping it. */
    private static Optional<BlockPos> takeFromContainer(ServerLevel level, BlockPos center, UUID id) {
        // A 3x3 block of chunks around the centre is enough, since a chunk is 16 blocks wide and
        // the search reaches only 8.
        ChunkPos c = new ChunkPos(center);
        int chunkRadius = 1;
        for (int cx = c.x - chunkRadius; cx <= c.x + chunkRadius; cx++)
            for (int cz = c.z - chunkRadius; cz <= c.z + chunkRadius; cz++) {
                // Chunks that are not present are skipped, so the search does not load any.
                if (!level.hasChunk(cx, cz)) continue;
                LevelChunk chunk = level.getChunk(cx, cz);
                for (BlockPos pos : new ArrayList<>(chunk.getBlockEntities().keySet())) {
                    // Block entities more than 8 blocks (squared distance 64) from the centre are
                    // ignored.
                    if (pos.distSqr(center) > CONTAINER_SEARCH * CONTAINER_SEARCH) continue;
                    IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
                    // The first container holding this pulse id wins and its position is returned
                    // as an immutable copy.
                    if (handler != null && remove(handler, id)) return Optional.of(pos.immutable());
                }
            }
        return Optional.empty();
    }

    private static boolean remove(IItemHandler handler, UUID id) {
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            Condensing data = handler.getStackInSlot(slot).get(ModDataComponents.CONDENSING);
            // Matches the pulse id, so another charging gun in the same container is left alone.
            if (data == null || !data.id().equals(id)) continue;
            // Modifiable handlers have the slot cleared directly; others get an extraction of up
            // to 64 items from the slot.
            if (handler instanceof IItemHandlerModifiable modifiable)
                modifiable.setStackInSlot(slot, ItemStack.EMPTY);
            else
                handler.extractItem(slot, 64, false);
            return true;
        }
        return false;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------------
    // DETONATION
    // -----------------------------------------------------------------------------------------------------------------------------------------

    private static void detonate(ServerLevel level, Vec3 origin, double radius, Condensing data) {
        // Reported for every detonation, local or remote, before the branch.
        CloudSync.destroyed(level.getServer(), data.gun());
        if (data.remote()) {
            detonateRemote(level, origin, radius, data);
            return;
        }

        Optional<BlockPos> landing = findLanding(level, origin, data);
        // Box of half-width radius around the origin, then narrowed to a sphere; dead entities,
        // portals and spectators are not caught.
        List<Entity> caught = level.getEntities((Entity) null, new AABB(origin, origin).inflate(radius),
                e -> e.isAlive() && !(e instanceof PortalEntity) && !e.isSpectator()
                        && e.position().distanceToSqr(origin) <= radius * radius);
        ServerPlayer initiator = level.getServer().getPlayerList().getPlayer(data.initiator());

        // Without a landing nobody is moved and the initiator is told, yet the blast at the origin
        // still goes off below.
        if (landing.isPresent()) {
            Vec3 dest = Vec3.atBottomCenterOf(landing.get());
            // The destination blast goes off before the caught entities arrive and the origin
            // blast after they have left.
            blueExplosion(level, dest);

            // Expiry in server tick count, e.g. tick 1000 gives immunity through tick 1200.
            long until = level.getServer().getTickCount() + IMMUNITY_TICKS;
            for (Entity entity : caught) {
                IMMUNE_UNTIL.put(entity.getUUID(), until);
                // Dismounted so each entity is moved by itself.
                entity.stopRiding();
                // Up to ±0.3 blocks of jitter per axis so the moved entities do not land on one
                // exact point.
                double jx = dest.x + (level.random.nextDouble() - 0.5) * 0.6;
                double jz = dest.z + (level.random.nextDouble() - 0.5) * 0.6;
                // Players go through the level-aware teleport overload; other entities use the
                // plain one.
                if (entity instanceof ServerPlayer player)
                    player.teleportTo(level, jx, dest.y, jz, player.getYRot(), player.getXRot());
                else
                    entity.teleportTo(jx, dest.y, jz);
                // Clearing velocity and fall distance keeps earlier motion from carrying over to
                // the landing.
                entity.setDeltaMovement(Vec3.ZERO);
                entity.resetFallDistance();
            }
            level.playSound(null, dest.x, dest.y + 1.0, dest.z, ModSounds.PORTAL_TRAVEL.get(),
                    SoundSource.PLAYERS, 1.5f, 0.7f);

            if (initiator != null)
                initiator.displayClientMessage(ModLang.CONDENSING_DONE.get().withColor(BLUE), true);
        } else if (initiator != null) {
            initiator.displayClientMessage(ModLang.CONDENSING_NO_LANDING.get().withColor(BLUE), true);
        }

        blueExplosion(level, origin);
    }

    private static void detonateRemote(ServerLevel level, Vec3 origin, double radius, Condensing data) {
        // Same selection rule as a local detonation.
        List<Entity> caught = level.getEntities((Entity) null, new AABB(origin, origin).inflate(radius),
                e -> e.isAlive() && !(e instanceof PortalEntity) && !e.isSpectator()
                        && e.position().distanceToSqr(origin) <= radius * radius);

        long until = level.getServer().getTickCount() + IMMUNITY_TICKS;
        int search = ModConfigs.get(ModConfigs.PORTAL_SAFE_LANDING_SEARCH_RADIUS);
        for (Entity entity : caught) {
            // Each entity gets its own random direction and spot; one with no spot found is not
            // moved and gets no immunity, so it stays in the origin blast.
            double angle = level.random.nextDouble() * Math.PI * 2;
            Vec3 target = origin.add(Math.cos(angle) * data.distance(), 0, Math.sin(angle) * data.distance());
            // Clamped to ±2.9999E07 before flooring so the int cast stays in range even for a huge
            // distance.
            int x = (int) Math.floor(Math.max(-2.9999E07, Math.min(2.9999E07, target.x)));
            int z = (int) Math.floor(Math.max(-2.9999E07, Math.min(2.9999E07, target.z)));
            Optional<BlockPos> landing = SurfaceFinder.randomSpot(level, x, z, search, level.random);
            if (landing.isEmpty()) continue;

            Vec3 dest = Vec3.atBottomCenterOf(landing.get());
            IMMUNE_UNTIL.put(entity.getUUID(), until);
            entity.stopRiding();
            if (entity instanceof ServerPlayer player)
                player.teleportTo(level, dest.x, dest.y, dest.z, player.getYRot(), player.getXRot());
            else
                entity.teleportTo(dest.x, dest.y, dest.z);
            entity.setDeltaMovement(Vec3.ZERO);
            entity.resetFallDistance();
            level.sendParticles(dust(1.5f), dest.x, dest.y + 1.0, dest.z, 40, 0.5, 0.8, 0.5, 0.05);
            level.playSound(null, dest.x, dest.y + 1.0, dest.z, ModSounds.PORTAL_TRAVEL.get(),
                    SoundSource.PLAYERS, 1f, 0.7f);
        }

        // The owner is told even if no entity was moved, and the message names the gun's
        // designation.
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(data.initiator());
        if (owner != null)
            owner.displayClientMessage(ModLang.CONDENSING_REMOTE_DONE.get(data.gun()).withColor(BLUE), true);
        blueExplosion(level, origin);
    }

    /** Looks for a safe landing spot {@code distance} blocks away in the direction the initiator faced. */
    private static Optional<BlockPos> findLanding(ServerLevel level, Vec3 origin, Condensing data) {
        int radius = ModConfigs.get(ModConfigs.PORTAL_SAFE_LANDING_SEARCH_RADIUS);
        int refY = (int) Math.floor(origin.y);
        // The target lies distance blocks along the stored yaw, searched around the origin's block
        // height.
        Vec3 target = origin.add(EmergencyPlanner.horizontalDirection(data.yaw()).scale(data.distance()));
        int x = (int) Math.floor(Math.max(-2.9999E07, Math.min(2.9999E07, target.x)));
        int z = (int) Math.floor(Math.max(-2.9999E07, Math.min(2.9999E07, target.z)));
        return SurfaceFinder.find(level, x, z, refY, false, radius);
    }

    /** raw explosion plus the blue flavour; block damage only follows the config setting ({@code CONDENSING_BREAK_BLOCKS}). */
    private static void blueExplosion(ServerLevel level, Vec3 at) {
        // TNT interaction lets the blast break blocks, NONE keeps them intact; the strength is the
        // configured power.
        boolean breakBlocks = ModConfigs.get(ModConfigs.CONDENSING_BREAK_BLOCKS);
        level.explode(null, at.x, at.y + 0.5, at.z,
                ModConfigs.get(ModConfigs.CONDENSING_EXPLOSION_POWER).floatValue(),
                breakBlocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);

        // Dust, end-rod and flash particles sit one block above the point, while the blast itself
        // is half a block above.
        level.sendParticles(dust(2.5f), at.x, at.y + 1.0, at.z, 160, 2.0, 1.5, 2.0, 0.05);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 1.0, at.z, 60, 0.5, 0.5, 0.5, 0.35);
        level.sendParticles(ParticleTypes.FLASH, at.x, at.y + 1.0, at.z, 1, 0, 0, 0, 0);
    }

    private static DustParticleOptions dust(float scale) {
        // The colour comes from the intra-dimensional portal fluid.
        Vector3f color = PortalEntity.colorVector(PortalFluid.INTRADIMENSIONAL);
        return new DustParticleOptions(color, scale);
    }

    /** Explosion and fall damage cannot hurt anyone the pulse just moved while they are immune (set in {@link #detonate}). */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        Long until = IMMUNE_UNTIL.get(event.getEntity().getUUID());
        // Entities without an entry are not affected.
        if (until == null) return;
        MinecraftServer server = event.getEntity().getServer();
        // Immunity lasts through the expiry tick itself, e.g. until 1200 still protects at 1200
        // but not at 1201; expired or server-less cases drop the entry and let the damage through.
        if (server == null || server.getTickCount() > until) {
            IMMUNE_UNTIL.remove(event.getEntity().getUUID());
            return;
        }
        // Only explosion and fall damage are cancelled; every other source still hurts.
        if (event.getSource().is(DamageTypeTags.IS_EXPLOSION) || event.getSource().is(DamageTypeTags.IS_FALL))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The maps are static, so without this, pulses, detonation marks and immunity would still
        // be there when a server is started again in the same process.
        TRACKED.clear();
        DETONATED.clear();
        IMMUNE_UNTIL.clear();
    }
}
