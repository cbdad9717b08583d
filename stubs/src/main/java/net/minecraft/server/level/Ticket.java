// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.server.level;

import java.util.Objects;
import net.minecraft.world.level.ChunkPos;

/** A chunk ticket: its type, the chunk it holds, its level (33 - distance), its key and the game time it was added. */
public final class Ticket<T> {
    private final TicketType<T> type;
    private final ChunkPos pos;
    private final int ticketLevel;
    private final T key;
    final long createdTick;

    Ticket(TicketType<T> type, ChunkPos pos, int ticketLevel, T key, long createdTick) {
        this.type = type; this.pos = pos; this.ticketLevel = ticketLevel; this.key = key; this.createdTick = createdTick;
    }

    public TicketType<T> getType() { return type; }
    public ChunkPos getPos() { return pos; }
    public T getKey() { return key; }
    boolean timedOut(long now) { return type.timeout() != 0 && now - createdTick > type.timeout(); }

    /** Same type, chunk, level and key (by the type's comparator). */
    boolean sameAs(Ticket<?> o) {
        return o.type == type && o.pos.equals(pos) && o.ticketLevel == ticketLevel && type.getComparator().compare(key, cast(o.key)) == 0;
    }
    @SuppressWarnings("unchecked") private T cast(Object k) { return (T) k; }
    @Override public boolean equals(Object o) { return o instanceof Ticket<?> t && sameAs(t); }
    @Override public int hashCode() { return Objects.hash(type, pos, ticketLevel); }
    @Override public String toString() { return "Ticket[" + type + " " + ticketLevel + " (" + key + ")] at " + pos + " from " + createdTick; }
}
