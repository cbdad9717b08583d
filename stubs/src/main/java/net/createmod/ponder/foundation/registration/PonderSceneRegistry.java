// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.foundation.registration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import net.createmod.ponder.foundation.PonderStoryBoardEntry;
import net.minecraft.resources.ResourceLocation;

/** The storyboards registered per component; compile() runs them into scenes. */
public class PonderSceneRegistry {
    public final Map<ResourceLocation, List<PonderStoryBoardEntry>> scenes = new LinkedHashMap<>();

    public void clear() { scenes.clear(); }

    public void addStoryBoard(PonderStoryBoardEntry entry) { scenes.computeIfAbsent(entry.getComponent(), c -> new ArrayList<>()).add(entry); }

    public List<PonderScene> compile(ResourceLocation id) { return compile(scenes.getOrDefault(id, List.of())); }

    public List<PonderScene> compile(Collection<PonderStoryBoardEntry> entries) {
        List<PonderScene> out = new ArrayList<>();
        for (PonderStoryBoardEntry entry : entries) {
            // Unlike Ponder, which loads each schematic into a level before programming the scene,
            // this stub only passes the schematic's location along, so no structure exists in the
            // compiled scenes.
            PonderScene scene = new PonderScene(entry.getNamespace(), entry.getSchematicLocation(), entry.getTags());
            entry.getBoard().program(new PonderSceneBuilder(scene), new SceneBuildingUtil());
            out.add(scene);
        }
        return out;
    }

    /** The helper a plugin registers its scenes through. */
    public PonderSceneRegistrationHelper<ResourceLocation> helperFor(String modid) {
        return components -> new MultiSceneBuilder() {
            @Override public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard board, ResourceLocation... tags) {
                for (ResourceLocation component : components) {
                    PonderStoryBoardEntry entry = new PonderStoryBoardEntry(board, modid, ResourceLocation.fromNamespaceAndPath(modid, schematicPath), component);
                    entry.getTags().addAll(List.of(tags));
                    PonderSceneRegistry.this.addStoryBoard(entry);
                }
                return this;
            }
        };
    }
}
