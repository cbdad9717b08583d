// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's level. In this single-process host it reads and writes the server level's world
 *  (blocks, block entities, entities, game time). */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection, Level serverLevel) {
        super(serverLevel, true);
        this.connection = connection;
    }

    public ClientPacketListener getConnection() { return connection; }
    public Iterable<Entity> entitiesForRendering() { return getEntities().getAll(); }
}
