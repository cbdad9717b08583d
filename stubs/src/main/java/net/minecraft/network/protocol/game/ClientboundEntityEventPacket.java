// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Has no stream codec in this stub, unlike Minecraft's packet.
 */
public class ClientboundEntityEventPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final byte eventId;

    public ClientboundEntityEventPacket(Entity entity, byte eventId) { this.entityId = entity.getId(); this.eventId = eventId; }

    @Nullable public Entity getEntity(Level level) { return level.getEntity(entityId); }
    public byte getEventId() { return eventId; }
}
