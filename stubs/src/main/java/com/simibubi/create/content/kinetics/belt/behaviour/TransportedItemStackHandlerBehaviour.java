// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics.belt.behaviour;

/** The belt's or depot's handler of the items on it; nothing of it is called here. */
public class TransportedItemStackHandlerBehaviour {
}
