// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.LevelAccessor;

/** The kinetic networks of each level, by id. */
public class TorquePropagator {
    private final Map<LevelAccessor, Map<Long, KineticNetwork>> networks = new WeakHashMap<>();

    public synchronized KineticNetwork getOrCreateNetworkFor(KineticBlockEntity be) {
        Long id = be.network;
        return networks.computeIfAbsent(be.getLevel(), l -> new HashMap<>()).computeIfAbsent(id, i -> {
            KineticNetwork network = new KineticNetwork();
            network.id = i;
            return network;
        });
    }

    public synchronized void onUnloadWorld(LevelAccessor level) { networks.remove(level); }
}
