// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stress bookkeeping of the kinetic blocks that share a network id: each member's impact (SU per
 * RPM) and each source's capacity (SU per RPM), summed at the members' speeds. Nothing here
 * propagates rotation.
 */
public class KineticNetwork {
    public Long id;
    public boolean initialized;
    public final Map<KineticBlockEntity, Float> sources = new LinkedHashMap<>();
    public final Map<KineticBlockEntity, Float> members = new LinkedHashMap<>();
    private float currentCapacity, currentStress;

    public void add(KineticBlockEntity be) {
        if (members.containsKey(be)) return;
        float capacity = be.calculateAddedStressCapacity();
        if (capacity != 0) sources.put(be, capacity);
        members.put(be, be.calculateStressApplied());
        updateNetwork();
    }

    /** Adds without recalculating, with the values the block entity last reported. */
    public void addSilently(KineticBlockEntity be, float lastCapacity, float lastStress) {
        if (members.containsKey(be)) return;
        if (lastCapacity != 0) sources.put(be, lastCapacity);
        members.put(be, lastStress);
    }

    public void remove(KineticBlockEntity be) {
        if (!members.containsKey(be)) return;
        sources.remove(be);
        members.remove(be);
        be.updateFromNetwork(0, 0, 0);
        if (!members.isEmpty()) updateNetwork();
    }

    public void updateStressFor(KineticBlockEntity be, float stress) {
        members.put(be, stress);
        updateNetwork();
    }

    public void updateCapacityFor(KineticBlockEntity be, float capacity) {
        if (capacity == 0) sources.remove(be); else sources.put(be, capacity);
        updateNetwork();
    }

    public float calculateStress() {
        float total = 0;
        for (Map.Entry<KineticBlockEntity, Float> e : members.entrySet())
            total += e.getValue() * Math.abs(e.getKey().getTheoreticalSpeed());
        return total;
    }

    public float calculateCapacity() {
        float total = 0;
        for (Map.Entry<KineticBlockEntity, Float> e : sources.entrySet())
            total += e.getValue() * Math.abs(e.getKey().getGeneratedSpeed() != 0 ? e.getKey().getGeneratedSpeed() : e.getKey().getTheoreticalSpeed());
        return total;
    }

    /** Recalculates the totals and tells every member whether the network is overstressed. */
    public void updateNetwork() {
        // This stub always pushes the totals to every member. Create syncs only when stress or
        // capacity changed.
        currentStress = calculateStress();
        currentCapacity = calculateCapacity();
        for (KineticBlockEntity be : List.copyOf(members.keySet())) be.updateFromNetwork(currentCapacity, currentStress, members.size());
    }

    public float getCurrentStress() { return currentStress; }
    public float getCurrentCapacity() { return currentCapacity; }
    public int getSize() { return members.size(); }
}
