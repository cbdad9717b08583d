// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.foundation.blockEntity.behaviour;

public class BehaviourType<T extends BlockEntityBehaviour> {
    private final String name;

    public BehaviourType(String name) { this.name = name; }
    public BehaviourType() { this(""); }

    public String getName() { return name; }
}
