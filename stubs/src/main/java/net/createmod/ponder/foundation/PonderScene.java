// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.resources.ResourceLocation;

/**
 * A compiled scene: the instructions its storyboard recorded, in order, and the state of playing them
 * (begin, then tick until finished) in its own PonderLevel.
 */
public class PonderScene {
    private final String namespace;
    public final List<ResourceLocation> tags;
    private ResourceLocation id;
    private String title = "";
    /** What the storyboard recorded, in order. */
    public final List<PonderInstruction> instructions = new ArrayList<>();
    /** Lang key -> English text of this scene's header and texts. */
    public final Map<String, String> localization = new LinkedHashMap<>();
    public final List<Integer> keyframeTimes = new ArrayList<>();
    public int basePlateOffsetX, basePlateOffsetZ, basePlateSize;
    public float scale = 1, yOffset, cameraYRotation;
    public boolean basePlateShown;

    private final List<PonderInstruction> schedule = new ArrayList<>(), active = new ArrayList<>();
    public final List<PonderElement> elements = new ArrayList<>();
    private final Map<UUID, PonderElement> linkedElements = new HashMap<>();
    private PonderLevel world;
    private boolean finished;
    private int currentTime, textCount;

    public PonderScene(String namespace, ResourceLocation schematicLocation, Collection<ResourceLocation> tags) {
        this.namespace = namespace; this.id = schematicLocation; this.tags = List.copyOf(tags);
    }

    public String getNamespace() { return namespace; }
    public ResourceLocation getId() { return id; }
    public String getTitle() { return title; }
    public PonderLevel getWorld() { if (world == null) world = new PonderLevel(); return world; }
    public boolean isFinished() { return finished; }
    public void setFinished(boolean finished) { this.finished = finished; }
    public int getCurrentTime() { return currentTime; }

    public void setTitle(String sceneId, String title) {
        this.id = ResourceLocation.fromNamespaceAndPath(namespace, sceneId);
        this.title = title;
        localization.put(langKey("header"), title);
    }

    /** Keeps the English of a scene text under the next text key, and answers that key. */
    public String registerText(String english) {
        String key = langKey("text_" + ++textCount);
        localization.put(key, english);
        return key;
    }

    private String langKey(String suffix) { return namespace + ".ponder." + id.getPath() + "." + suffix; }

    /** Starts playing from the top, in a fresh level. */
    public void begin() {
        // The level starts empty here; Ponder restores the scene's schematic into it, so blocks a
        // storyboard only shows, and never sets, are absent in this stub.
        world = new PonderLevel();
        schedule.clear(); active.clear(); elements.clear(); linkedElements.clear();
        finished = false; currentTime = 0;
        for (PonderInstruction i : instructions) i.reset(this);
        schedule.addAll(instructions);
    }

    /** One tick: starts the next instructions up to a blocking one, then ticks the running ones. */
    public void tick() {
        if (finished) return;
        currentTime++;
        while (!schedule.isEmpty() && active.stream().noneMatch(PonderInstruction::isBlocking)) {
            PonderInstruction next = schedule.remove(0);
            next.onScheduled(this);
            active.add(next);
        }
        for (PonderInstruction i : List.copyOf(active)) i.tick(this);
        active.removeIf(PonderInstruction::isComplete);
        if (schedule.isEmpty() && active.isEmpty()) finished = true;
    }

    public void addElement(PonderElement element) { elements.add(element); }

    public <E extends PonderElement> void linkElement(E element, ElementLink<E> link) { linkedElements.put(link.getId(), element); }

    @SuppressWarnings("unchecked")
    public <E extends PonderElement> E resolve(ElementLink<E> link) { return (E) linkedElements.get(link.getId()); }
}
