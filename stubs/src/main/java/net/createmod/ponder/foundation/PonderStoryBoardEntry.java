// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

/** A storyboard registered for a component (an item id), with its structure and tags. */
public class PonderStoryBoardEntry {
    private final PonderStoryBoard board;
    private final String namespace;
    private final ResourceLocation schematicLocation, component;
    private final List<ResourceLocation> tags = new ArrayList<>();

    public PonderStoryBoardEntry(PonderStoryBoard board, String namespace, ResourceLocation schematicLocation, ResourceLocation component) {
        this.board = board; this.namespace = namespace; this.schematicLocation = schematicLocation; this.component = component;
    }

    public PonderStoryBoard getBoard() { return board; }
    public String getNamespace() { return namespace; }
    public ResourceLocation getSchematicLocation() { return schematicLocation; }
    public ResourceLocation getComponent() { return component; }
    public List<ResourceLocation> getTags() { return tags; }
}
