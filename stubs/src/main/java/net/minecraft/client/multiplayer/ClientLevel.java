// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's level. In this single-process host it reads the server level's world
 *  (blocks, block entities, entities, game time). */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection, Level serverLevel) {
        super(serverLevel, true);
        this.connection = connection;
    }

    public ClientPacketListener getConnection() { return connection; }

    /** The client's world is the server's: a change made on the client is only its guess at the server's, so it is left out. */
    @Override public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags, int recursionLeft) { return false; }
    public Iterable<Entity> entitiesForRendering() { return getEntities().getAll(); }
}
