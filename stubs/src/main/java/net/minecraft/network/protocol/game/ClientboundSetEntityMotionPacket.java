// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An entity's motion as it was when the packet was made. */
public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final double xa, ya, za;

    /**
     * This keeps the exact doubles. Minecraft clamps each component to ±3.9 and sends it in steps
     * of 1/8000.
     */
    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.id = entity.getId();
        Vec3 v = entity.getDeltaMovement();
        this.xa = v.x; this.ya = v.y; this.za = v.z;
    }

    public int getId() { return id; }
    public double getXa() { return xa; }
    public double getYa() { return ya; }
    public double getZa() { return za; }
}
