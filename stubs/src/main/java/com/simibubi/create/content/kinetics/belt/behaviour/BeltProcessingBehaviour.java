// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics.belt.behaviour;

/** Processing of the items on a belt or depot by a block above it. */
public class BeltProcessingBehaviour {
    /** What happens to the item: it moves on, or it is held where it is. */
    public enum ProcessingResult { PASS, HOLD }
}
