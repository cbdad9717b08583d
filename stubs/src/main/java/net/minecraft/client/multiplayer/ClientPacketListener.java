// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.multiplayer;

import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** The client's side of the connection: knows the server's level keys from the join. */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Set<ResourceKey<Level>> levels;

    public ClientPacketListener(Minecraft minecraft, Set<ResourceKey<Level>> levels) {
        this.minecraft = minecraft;
        this.levels = Set.copyOf(levels);
    }

    public Set<ResourceKey<Level>> levels() { return levels; }
    public ClientLevel getLevel() { return minecraft.level; }

    /** Sends a command (without its slash) to the server, which runs it as this client's player. */
    public void sendCommand(String command) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        // Dropped silently without an integrated server; Minecraft sends a packet instead.
        if (server == null || minecraft.player == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (player != null) server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }
}
