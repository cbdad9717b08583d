// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.foundation;

import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.createmod.ponder.api.ParticleEmitter;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.instruction.FadeInOutInstruction;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Records a storyboard's instructions into its scene. World instructions act on the scene's own level when
 * the scene plays; overlay and effect instructions are recorded (drawing and particles are inert).
 */
public class PonderSceneBuilder implements SceneBuilder {
    protected final PonderScene scene;
    private final PonderOverlayInstructions overlay = new PonderOverlayInstructions();
    private final PonderEffectInstructions effects = new PonderEffectInstructions();
    private final PonderWorldInstructions world = createWorldInstructions();

    public PonderSceneBuilder(PonderScene scene) { this.scene = scene; }

    protected PonderWorldInstructions createWorldInstructions() { return new PonderWorldInstructions(); }

    @Override public PonderScene getScene() { return scene; }

    public PonderOverlayInstructions overlay() { return overlay; }
    public PonderWorldInstructions world() { return world; }
    public PonderEffectInstructions effects() { return effects; }

    public void addInstruction(PonderInstruction instruction) { scene.instructions.add(instruction); }

    protected void record(String description, Consumer<PonderScene> action) { addInstruction(PonderInstruction.simple(description, action)); }

    public void title(String sceneId, String title) { scene.setTitle(sceneId, title); }
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.basePlateOffsetX = xOffset; scene.basePlateOffsetZ = zOffset; scene.basePlateSize = basePlateSize;
    }
    public void scaleSceneView(float factor) { scene.scale = factor; }
    public void setSceneOffsetY(float yOffset) { scene.yOffset = yOffset; }
    /**
     * Only sets a flag; Ponder shows the base plate by fading in that part of the schematic as a
     * section.
     */
    public void showBasePlate() { record("showBasePlate", s -> s.basePlateShown = true); }
    public void rotateCameraY(float degrees) { record("rotateCameraY " + degrees, s -> s.cameraYRotation += degrees); }
    public void idle(int ticks) { addInstruction(TickingInstruction.delay(ticks)); }
    public void markAsFinished() { record("markAsFinished", s -> s.setFinished(true)); }
    public void addKeyframe() { record("keyframe", s -> s.keyframeTimes.add(s.getCurrentTime())); }

    /** A scene text: its lang key (the English is kept in the scene's localization), colour and placement. */
    public static class TextWindowElement implements PonderElement {
        public String key = "";
        public PonderPalette color = PonderPalette.WHITE;
        @Nullable public Vec3 pointAt;
        public int y;
        public boolean nearTarget, independent, keyframe;
        private boolean visible;

        @Override public boolean isVisible() { return visible; }
        @Override public void setVisible(boolean visible) { this.visible = visible; }
    }

    public class PonderOverlayInstructions {
        public TextElementBuilder showText(int duration) {
            TextWindowElement element = new TextWindowElement();
            addInstruction(new FadeInOutInstruction(duration) {
                @Override protected void show(PonderScene s) {
                    s.addElement(element); element.setVisible(true);
                    if (element.keyframe) s.keyframeTimes.add(s.getCurrentTime());
                }
                @Override protected void hide(PonderScene s) { element.setVisible(false); }
                @Override protected void applyFade(PonderScene s, float fade) {}
                @Override public String toString() { return "showText " + duration + " " + element.key; }
            });
            return new TextElementBuilder() {
                @Override public TextElementBuilder text(String defaultText) { element.key = scene.registerText(defaultText); return this; }
                @Override public TextElementBuilder colored(PonderPalette color) { element.color = color; return this; }
                @Override public TextElementBuilder pointAt(Vec3 vec) { element.pointAt = vec; return this; }
                @Override public TextElementBuilder independent(int y) { element.independent = true; element.y = y; return this; }
                @Override public TextElementBuilder placeNearTarget() { element.nearTarget = true; return this; }
                @Override public TextElementBuilder attachKeyFrame() { element.keyframe = true; return this; }
            };
        }

        public void showLine(PonderPalette color, Vec3 start, Vec3 end, int duration) { record("showLine " + color + " " + start + " " + end + " " + duration, s -> {}); }
        public void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration) { record("showBigLine " + color + " " + start + " " + end + " " + duration, s -> {}); }
        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) { record("showOutline " + color + " " + selection + " " + duration, s -> {}); }
    }

    public class PonderEffectInstructions {
        /**
         * Returns an emitter that makes nothing and ignores data and motion; Ponder's emitter
         * spawns the given particle with that motion.
         */
        public ParticleEmitter simpleParticleEmitter(ParticleOptions data, Vec3 motion) { return (level, x, y, z) -> {}; }
        /**
         * Runs the emitter a single time and ignores amountPerCycle and cycles; Ponder's
         * instruction keeps emitting amountPerCycle particles each tick for cycles ticks.
         */
        public void emitParticles(Vec3 location, ParticleEmitter emitter, float amountPerCycle, int cycles) {
            record("emitParticles " + location + " " + amountPerCycle + " x" + cycles, s -> emitter.create(s.getWorld(), location.x, location.y, location.z));
        }
    }

    public class PonderWorldInstructions {
        /**
         * Both section calls do nothing when played; in Ponder they fade the selected part of the
         * schematic into or out of view.
         */
        public void showSection(Selection selection, Direction fadeInDirection) { record("showSection " + selection + " " + fadeInDirection, s -> {}); }
        public void hideSection(Selection selection, Direction fadeOutDirection) { record("hideSection " + selection + " " + fadeOutDirection, s -> {}); }

        /**
         * The spawnParticles flag is ignored here; Ponder spawns block-break particles for the
         * replaced blocks when it is true.
         */
        public void setBlocks(Selection selection, BlockState state, boolean spawnParticles) {
            record("setBlocks " + selection + " " + state, s -> { for (BlockPos pos : selection) s.getWorld().setBlock(pos, state, 3); });
        }

        public void destroyBlock(BlockPos pos) {
            record("destroyBlock " + pos, s -> s.getWorld().setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        }

        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> consumer) {
            record("modifyBlockEntity " + pos + " " + type.getSimpleName(), s -> {
                BlockEntity be = s.getWorld().getBlockEntity(pos);
                if (type.isInstance(be)) consumer.accept(type.cast(be));
            });
        }

        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> type, Consumer<CompoundTag> consumer) {
            record("modifyBlockEntityNBT " + selection + " " + type.getSimpleName(), s -> {
                for (BlockPos pos : selection) {
                    BlockEntity be = s.getWorld().getBlockEntity(pos);
                    if (!type.isInstance(be)) continue;
                    CompoundTag tag = be.saveWithFullMetadata(s.getWorld().registryAccess());
                    consumer.accept(tag);
                    be.loadWithComponents(tag, s.getWorld().registryAccess());
                }
            });
        }

        public ElementLink<EntityElement> createEntity(Function<Level, Entity> factory) {
            ElementLink<EntityElement> link = new ElementLink<>();
            record("createEntity", s -> {
                Entity entity = factory.apply(s.getWorld());
                s.getWorld().addFreshEntity(entity);
                EntityElement element = new EntityElement(entity);
                s.addElement(element);
                s.linkElement(element, link);
            });
            return link;
        }

        public ElementLink<EntityElement> createItemEntity(Vec3 location, Vec3 motion, ItemStack stack) {
            return createEntity(level -> {
                ItemEntity entity = new ItemEntity(level, location.x, location.y, location.z, stack);
                entity.setDeltaMovement(motion);
                return entity;
            });
        }

        public void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> consumer) {
            record("modifyEntity", s -> {
                EntityElement element = s.resolve(link);
                if (element != null && element.getEntity() != null) consumer.accept(element.getEntity());
            });
        }

        public HolderLookup.Provider getHolderLookupProvider() { return scene.getWorld().registryAccess(); }
    }
}
