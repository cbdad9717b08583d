package com.stone.createinterdimensional.content.veil;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.network.VeilStatePayload;
import com.stone.createinterdimensional.registry.ModLang;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tracks which players are inside a veil, server-authoritative.
 *
 * <p>Each client is told, in one payload, whether it is veiled and whether its map should pause.
 * The map pauses while veiled, for a short grace period after logins, respawns, dimension changes
 * and long jumps, and while a veil is within the view distance plus a margin.
 */
public final class Veiling {

    /** Xaero's minimap and world map effects that switch off the map features. */
    public static final List<ResourceLocation> XAERO_EFFECTS = List.of(
            ResourceLocation.fromNamespaceAndPath("xaerominimap", "no_minimap"),
            ResourceLocation.fromNamespaceAndPath("xaerominimap", "no_waypoints"),
            ResourceLocation.fromNamespaceAndPath("xaerominimap", "no_entity_radar"),
            ResourceLocation.fromNamespaceAndPath("xaeroworldmap", "no_world_map"));

    // Vanilla entity event ids that turn reduced debug info on and off on the client.
    private static final byte REDUCED_DEBUG_ON = 22;
    private static final byte REDUCED_DEBUG_OFF = 23;

    /** UUID → the game time the veiled state was last sent. */
    private static final Map<UUID, Long> VEILED = new ConcurrentHashMap<>();

    /** Names of the veiled players, for lookups by name. Kept in parallel with {@link #VEILED}. */
    private static final Set<String> VEILED_NAMES = ConcurrentHashMap.newKeySet();

    /** Persistent-data flag of players who get a message when they become veiled or unveiled. */
    private static final String VISITOR_TAG = "create_interdimensional:veil_visitor";

    /** The state that the server told the client last — so that it is told again only when it changes. */
    private record Told(boolean veiled, boolean mapPaused) {}

    private static final Map<UUID, Told> TOLD = new ConcurrentHashMap<>();

    /** UUID → the game time until which the map stays paused — see {@link #grace}. */
    private static final Map<UUID, Long> GRACE_UNTIL = new ConcurrentHashMap<>();

    /** UUID → the previous position, for detecting a jump (teleportation). */
    private static final Map<UUID, Vec3> LAST_POS = new ConcurrentHashMap<>();

    /** Movement in one tick beyond which it counts as a jump. */
    private static final double JUMP_DISTANCE = 64;

    /** Client side: the state last received from the server. */
    public static volatile boolean clientVeiled;
    public static volatile boolean clientMapPaused = true;

    /** How long the map stays paused after a login, respawn, dimension change or jump. */
    private static final int JOIN_GRACE_TICKS = 40;

    /** Chunks beyond the view distance within which a veil already pauses the map. */
    private static final int MAP_MARGIN_CHUNKS = 3;

    /** Stores the state received from the server. */
    public static void fromServer(VeilStatePayload payload) {
        clientVeiled = payload.veiled();
        clientMapPaused = payload.mapPaused();
    }

    /** Back to the default client state. */
    public static void resetClient() {
        clientVeiled = false;
        clientMapPaused = true;
    }

    private Veiling() {}

    /** Client side: the state sent by the server; server side: the tracked players. */
    public static boolean isVeiled(Player player) {
        return player.level().isClientSide ? clientVeiled : VEILED.containsKey(player.getUUID());
    }

    /** Server side: whether a player of this name is veiled. */
    public static boolean isVeiledName(String name) {
        return VEILED_NAMES.contains(name);
    }

    public static boolean isVisitor(Player player) {
        return player.getPersistentData().getBoolean(VISITOR_TAG);
    }

    public static void setVisitor(ServerPlayer player, boolean on) {
        if (on) {
            player.getPersistentData().putBoolean(VISITOR_TAG, true);
        } else {
            player.getPersistentData().remove(VISITOR_TAG);
        }
    }

    /** Each tick, veils or unveils the player as they enter or leave a veil, and updates the map state. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.isDeadOrDying()) {
            // Left alone while dead; respawning is handled in onRespawn.
            return;
        }

        long now = player.serverLevel().getGameTime();

        // put returns the previous position, so the first tick after login or clearing has no jump
        // to compare against.
        Vec3 last = LAST_POS.put(player.getUUID(), player.position());
        // Compares squared distances to skip the square root; 64 blocks in one tick means more
        // than 4096 squared.
        if (last != null && last.distanceToSqr(player.position()) > JUMP_DISTANCE * JUMP_DISTANCE) {
            // A jump (teleport): pause the map for a while.
            grace(player);
        }

        // Spectators are never veiled.
        boolean inside = !player.isSpectator() && VeilRegistry.veiling(player, now) != null;
        // Holds the game time of the last send, or null when the player is not veiled; the
        // branches below key off that null.
        Long told = VEILED.get(player.getUUID());

        if (inside && told == null) {
            enter(player, now);
        } else if (!inside && told != null) {
            leave(player);
        } else if (inside) {
            // A configured value of zero or less would re-send every tick or never, so it is
            // raised to at least 1.
            int resend = Math.max(1, ModConfigs.get(ModConfigs.VEIL_RESEND_TICKS));
            // With resend at 20, a state sent at tick 1000 goes out again at tick 1020.
            if (now - told >= resend) {
                // Re-send periodically, in case the client lost the state.
                player.connection.send(new ClientboundEntityEventPacket(player, REDUCED_DEBUG_ON));
                // Forced so the payload goes out even though the veiled and paused state has not
                // changed.
                tell(player, true, true, true);
                VEILED.put(player.getUUID(), now);
            }
            // Re-applied each tick, so a veiled player who drops one of the effects gets it back.
            applyEffects(player);
        }

        // The map pauses while veiled, during a grace period, or near a veil.
        boolean veiled = VEILED.containsKey(player.getUUID());
        // The view distance is in chunks; with 10 chunks the margin is (10 + 3) * 16 = 208 blocks.
        double margin = (player.server.getPlayerList().getViewDistance() + MAP_MARGIN_CHUNKS) * 16;
        boolean paused = veiled
                || now < GRACE_UNTIL.getOrDefault(player.getUUID(), 0L)
                || !player.isSpectator() && VeilRegistry.near(player, margin, now);
        // Not forced, so a payload is only sent when veiled or paused differs from what the client
        // was last told.
        tell(player, veiled, paused, false);
    }

    /** Sends the state if it has changed, or always when {@code force} is set. */
    private static void tell(ServerPlayer player, boolean veiled, boolean mapPaused, boolean force) {
        Told state = new Told(veiled, mapPaused);
        // Record equality compares both fields, so a missing entry (null) never matches and the
        // first state is always sent.
        if (!force && state.equals(TOLD.get(player.getUUID()))) {
            return;
        }
        TOLD.put(player.getUUID(), state);
        PacketDistributor.sendToPlayer(player, new VeilStatePayload(veiled, mapPaused));
    }

    /** Pauses the map for {@link #JOIN_GRACE_TICKS} and re-sends the state. */
    private static void grace(ServerPlayer player) {
        // Calling this again restarts the window from now rather than extending it.
        GRACE_UNTIL.put(player.getUUID(), player.serverLevel().getGameTime() + JOIN_GRACE_TICKS);
        // Forced, because the client may already have been told paused and still needs to hear it
        // again after login, respawn or dimension change.
        tell(player, VEILED.containsKey(player.getUUID()), true, true);
    }

    /** Just before a teleport to {@code to} in {@code level}: veils the player and pauses the map ahead of arrival. */
    public static void beforeTeleport(ServerPlayer player, ServerLevel level, Vec3 to) {
        // Called before the player has arrived; without a connection no packet could be sent.
        if (player.isSpectator() || player.connection == null) {
            return;
        }

        boolean veiled = VEILED.containsKey(player.getUUID());

        double margin = (player.server.getPlayerList().getViewDistance() + MAP_MARGIN_CHUNKS) * 16;
        // A radius of 0 means the destination itself lies in a veil; the margin test below only
        // pauses the map.
        if (!veiled && VeilRegistry.covers(player, level.dimension(), to, 0)) {
            enter(player, level.getGameTime());
            veiled = true;
        }

        // Pause the map before the player arrives inside or near a veil.
        if (veiled || VeilRegistry.covers(player, level.dimension(), to, margin)) {
            // The next tick's onPlayerTick corrects this if the player turns out not to be inside
            // or near a veil.
            tell(player, veiled, true, false);
        }
    }

    private static void enter(ServerPlayer player, long gameTime) {
        // Stores the entry time, which also starts the resend interval in onPlayerTick.
        VEILED.put(player.getUUID(), gameTime);
        VEILED_NAMES.add(player.getGameProfile().getName());
        player.connection.send(new ClientboundEntityEventPacket(player, REDUCED_DEBUG_ON));
        applyEffects(player);
        tell(player, true, true, false);

        if (isVisitor(player)) {
            player.displayClientMessage(ModLang.VEIL_VEILED_YES.get().withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    /** Ends the veiling of a player and restores their client state. */
    public static void leave(ServerPlayer player) {
        // The name is removed before the early return so both sets stay in step even if the UUID
        // entry is already gone.
        VEILED_NAMES.remove(player.getGameProfile().getName());
        // Returns early when the player was not veiled, so a second call sends no packets and no
        // message.
        if (VEILED.remove(player.getUUID()) == null) {
            return;
        }

        // Back to what the game rule says.
        boolean ruleReduced = player.serverLevel().getGameRules().getBoolean(GameRules.RULE_REDUCEDDEBUGINFO);
        // Turning reduced debug info off unconditionally would override the game rule when it is
        // on.
        player.connection.send(new ClientboundEntityEventPacket(
                player, ruleReduced ? REDUCED_DEBUG_ON : REDUCED_DEBUG_OFF));

        removeEffects(player);
        // The map stays paused after leaving; onPlayerTick lifts the pause once no grace period or
        // nearby veil applies.
        tell(player, false, true, false);

        if (isVisitor(player)) {
            player.displayClientMessage(ModLang.VEIL_VEILED_NO.get().withStyle(ChatFormatting.GRAY), true);
        }
    }

    /** The registered Xaero effects, or none when disabled in the config. */
    private static List<Holder<MobEffect>> xaeroEffects() {
        if (!ModConfigs.get(ModConfigs.VEIL_XAERO)) {
            return List.of();
        }
        // Effects whose mods are not installed have no registry holder and are dropped here.
        return XAERO_EFFECTS.stream()
                .flatMap(id -> BuiltInRegistries.MOB_EFFECT.getHolder(id).stream())
                .map(h -> (Holder<MobEffect>) h)
                .toList();
    }

    /** Adds the effects as hidden and infinite, leaving any infinite instance already present. */
    private static void applyEffects(ServerPlayer player) {
        for (Holder<MobEffect> effect : xaeroEffects()) {
            MobEffectInstance current = player.getEffect(effect);
            // Leaves existing infinite instances alone, so one from another source is not replaced
            // and a veiled player's own is not re-added every tick.
            if (current != null && current.isInfiniteDuration()) {
                continue;
            }
            // Duration -1 is infinite; ambient, with no particles and no icon, which is the
            // signature that ours() checks.
            player.addEffect(new MobEffectInstance(effect, -1, 0, true, false, false));
        }
    }

    /** The hidden infinite instances that {@link #applyEffects} adds. */
    private static boolean ours(MobEffectInstance instance) {
        // Recognises the instances by that signature, so only hidden, iconless infinite instances
        // are removed and visible ones are left.
        return instance.isInfiniteDuration() && !instance.isVisible() && !instance.showIcon();
    }

    private static void removeEffects(ServerPlayer player) {
        for (Holder<MobEffect> effect : xaeroEffects()) {
            MobEffectInstance current = player.getEffect(effect);
            if (current != null && ours(current)) {
                player.removeEffect(effect);
            }
        }
    }

    /** Logout: removes our effects and forgets the player. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Runs before VEILED is cleared, while the effects are still on the player.
            removeEffects(player);
            VEILED.remove(player.getUUID());
            VEILED_NAMES.remove(player.getGameProfile().getName());
            TOLD.remove(player.getUUID());
            GRACE_UNTIL.remove(player.getUUID());
            LAST_POS.remove(player.getUUID());
        }
    }

    /** Login: starts clean, pauses the map, and veils the player if they are already inside a veil. */
    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Clears any state left over from a previous session before grace and enter build the
            // new state.
            VEILED.remove(player.getUUID());
            VEILED_NAMES.remove(player.getGameProfile().getName());
            removeEffects(player);

            // Runs before enter so the client is told the map is paused even if the player is not
            // veiled.
            grace(player);
            // Spectators are never veiled, matching onPlayerTick.
            if (!player.isSpectator() && VeilRegistry.covers(player, player.level().dimension(), player.position(), 0)) {
                enter(player, player.serverLevel().getGameTime());
            }
        }
    }

    /** Respawning ends the veiling and pauses the map for a while. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Only calls leave when veiled; leave itself would otherwise return without sending
        // anything.
        if (VEILED.containsKey(player.getUUID())) {
            leave(player);
            CreateInterdimensional.LOGGER.debug(
                    "Veil: {} respawned, veiling ended", player.getGameProfile().getName());
        }
        grace(player);
    }

    /** A dimension change pauses the map for a while. */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        grace(player);
    }

    /** Carries the visitor flag over to the new player entity. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Only the visitor flag is copied; veil state is rebuilt by onRespawn and onPlayerTick.
        if (isVisitor(event.getOriginal()) && event.getEntity() instanceof ServerPlayer player) {
            setVisitor(player, true);
        }
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        VeilRegistry.load(event.getServer());
    }

    /** Every 100 ticks, checks that the veils are still valid. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Every 100 ticks is every 5 seconds at 20 ticks per second.
        if (event.getServer().getTickCount() % 100 == 0) {
            VeilRegistry.validate(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The maps are static, so they outlive a single server and must be emptied before the next
        // one starts in the same process.
        VEILED.clear();
        VEILED_NAMES.clear();
        TOLD.clear();
        GRACE_UNTIL.clear();
        LAST_POS.clear();
        VeilRegistry.clear();
    }
}
