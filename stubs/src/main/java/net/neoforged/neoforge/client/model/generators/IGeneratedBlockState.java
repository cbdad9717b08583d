// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

// A block state file a data run writes.
public interface IGeneratedBlockState {
    JsonObject toJson();
}
