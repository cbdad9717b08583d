// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    // Models to load besides the block and item models; kept for the host, which draws nothing.
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        public final List<ModelResourceLocation> models = new ArrayList<>();

        public void register(ModelResourceLocation model) { models.add(model); }
    }
}
