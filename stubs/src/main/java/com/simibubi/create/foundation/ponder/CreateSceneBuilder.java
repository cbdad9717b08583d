// Stand-in for Create 6.0: only what this mod calls; not the real code.
package com.simibubi.create.foundation.ponder;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/** Ponder's scene builder with Create's world instructions, writing into the same scene as the builder it wraps. */
public class CreateSceneBuilder extends PonderSceneBuilder {
    public CreateSceneBuilder(SceneBuilder baseSceneBuilder) { super(baseSceneBuilder.getScene()); }

    @Override protected WorldInstructions createWorldInstructions() { return new WorldInstructions(); }
    @Override public WorldInstructions world() { return (WorldInstructions) super.world(); }

    public class WorldInstructions extends PonderWorldInstructions {
        public void setKineticSpeed(Selection selection, float speed) {
            record("setKineticSpeed " + selection + " " + speed, s -> {
                for (BlockPos pos : selection)
                    if (s.getWorld().getBlockEntity(pos) instanceof KineticBlockEntity kbe) kbe.setSpeed(speed);
            });
        }

        /**
         * In this stub each of these four passes an empty action, so the scene stays as it was,
         * unlike Create, where they update pipe flow, belt items and the deployer's position.
         */
        public void propagatePipeChange(BlockPos pos) { record("propagatePipeChange " + pos, s -> {}); }
        public void removeItemsFromBelt(BlockPos pos) { record("removeItemsFromBelt " + pos, s -> {}); }
        public void createItemOnBeltLike(BlockPos pos, Direction insertionSide, ItemStack stack) { record("createItemOnBeltLike " + pos + " " + insertionSide + " " + stack, s -> {}); }
        public void moveDeployer(BlockPos pos, float distance, int duration) { record("moveDeployer " + pos + " " + distance + " " + duration, s -> {}); }
    }
}
