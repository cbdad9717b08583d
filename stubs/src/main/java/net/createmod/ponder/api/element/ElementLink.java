// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.element;

import java.util.UUID;

/** Names an element a scene will make when it plays, so later instructions can reach it. */
public class ElementLink<T extends PonderElement> {
    private final UUID id = UUID.randomUUID();

    public UUID getId() { return id; }
}
