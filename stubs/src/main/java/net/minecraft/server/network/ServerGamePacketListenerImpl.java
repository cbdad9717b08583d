// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;

/** The server end of a player's connection. Packets sent to the client are kept in {@link #sentPackets}. */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    protected final MinecraftServer server;
    public final List<Packet<?>> sentPackets = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) { this.server = server; this.player = player; }

    public void send(Packet<?> packet) { sentPackets.add(packet); }
    public void teleport(double x, double y, double z, float yRot, float xRot) { teleport(x, y, z, yRot, xRot, Set.of()); }
    /** Puts the player at the given place at once (the client's confirmation is not waited for). */
    public void teleport(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relatives) {
        player.absMoveTo(x, y, z, yRot, xRot);
    }
    /**
     * The reason is ignored and no disconnect packet is sent, unlike the game; removal is
     * immediate.
     */
    public void disconnect(net.minecraft.network.chat.Component reason) { server.getPlayerList().remove(player); }
}
