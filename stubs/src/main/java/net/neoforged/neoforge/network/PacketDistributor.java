// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

// One process: the client is Minecraft.getInstance() and its integrated server. A payload for a
// player reaches the client when that player is the client's own; every send is kept in SENT.
public final class PacketDistributor {
    public record Sent(@Nullable ServerPlayer player, CustomPacketPayload payload) {}

    /** Every payload sent: to a player, or to the server (player null). */
    public static final List<Sent> SENT = new ArrayList<>();

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        if (mc.player == null || server == null) throw new IllegalStateException("Cannot send serverbound payloads: not connected to a server");
        ServerPlayer sender = server.getPlayerList().getPlayer(mc.player.getUUID());
        if (sender == null) throw new IllegalStateException("The local player has no player on the server");
        for (CustomPacketPayload p : list(payload, payloads)) {
            SENT.add(new Sent(null, p));
            // Unlike NeoForge, which queues the payload on the connection and handles it later on
            // the server, this stub encodes and decodes it and runs the server's handler at once,
            // inside this call.
            NetworkRegistry.send(NetworkRegistry.SERVERBOUND, p, server.registryAccess(), context(sender));
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player instanceof FakePlayer) return;
        Minecraft mc = Minecraft.getInstance();
        boolean local = mc.player != null && mc.player.getUUID().equals(player.getUUID());
        for (CustomPacketPayload p : list(payload, payloads)) {
            SENT.add(new Sent(player, p));
            // A player who is not this client's own gets no handler call here: the payload is only
            // encoded and decoded, whereas NeoForge would deliver it to that player's client.
            NetworkRegistry.send(NetworkRegistry.CLIENTBOUND, p, player.server.registryAccess(), local ? context(mc.player) : null);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) throw new IllegalStateException("Cannot send clientbound payloads with no server");
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) sendToPlayer(player, payload, payloads);
    }

    // Every chunk counts as loaded here, so every player in the entity's level tracks it.
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) throw new IllegalStateException("Cannot send clientbound payloads on the client");
        for (ServerPlayer player : List.copyOf(level.players())) sendToPlayer(player, payload, payloads);
    }

    private static List<CustomPacketPayload> list(CustomPacketPayload payload, CustomPacketPayload[] payloads) {
        List<CustomPacketPayload> all = new ArrayList<>(List.of(payloads));
        all.add(0, payload);
        return all;
    }

    private static IPayloadContext context(Player player) {
        return new IPayloadContext() {
            @Override public Player player() { return player; }
            @Override public void reply(CustomPacketPayload payload) {
                if (player instanceof ServerPlayer sp) sendToPlayer(sp, payload);
                else sendToServer(payload);
            }
        };
    }
}
