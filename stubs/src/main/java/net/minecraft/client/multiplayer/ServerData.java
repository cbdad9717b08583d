// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) { this.name = name; this.ip = ip; }
}
