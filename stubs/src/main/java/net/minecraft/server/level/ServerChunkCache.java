// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

/** Every chunk is loaded; the tickets the mod adds are kept (and lapse after their type's lifespan) so they can be checked. */
public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    public final List<Ticket<?>> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    @Override public ServerLevel getLevel() { return level; }
    /**
     * load is ignored; Minecraft gives null for a chunk not loaded when load is false.
     */
    public LevelChunk getChunk(int x, int z, boolean load) { return level.getChunk(x, z); }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        Ticket<T> ticket = new Ticket<>(type, pos, 33 - distance, value, level.getGameTime());
        for (int i = 0; i < tickets.size(); i++)
            if (tickets.get(i).sameAs(ticket)) { tickets.set(i, ticket); return; }
        tickets.add(ticket);
    }
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) { addRegionTicket(type, pos, distance, value); }
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        Ticket<T> ticket = new Ticket<>(type, pos, 33 - distance, value, 0);
        tickets.removeIf(t -> t.sameAs(ticket));
    }
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) { removeRegionTicket(type, pos, distance, value); }

    /** Drops the tickets whose lifespan has run out. */
    public void tick() { long now = level.getGameTime(); tickets.removeIf(t -> t.timedOut(now)); }
}
