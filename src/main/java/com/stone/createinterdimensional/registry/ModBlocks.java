/*
 * Registers the mod's five blocks through the shared CreateRegistrate, giving each its properties,
 * a pickaxe-only mining tag, a generated blockstate, and an item whose model is parented to a
 * block model. Each block is a static final field, so the whole chain runs when the class
 * initialises. Calling the empty register() loads the class, which runs those initialisers at a
 * chosen point. The blockstate and item-model lambdas are data-generation callbacks that point at
 * model files fetched with getExistingFile, so those models must be present under the mod's
 * resources. The veil and barrier also attach a Create stress impact read from config.
 */
package com.stone.createinterdimensional.registry;

import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.barrier.SubEtherBarrierBlock;
import com.stone.createinterdimensional.content.gate.PortalControllerBlock;
import com.stone.createinterdimensional.content.gate.PortalEmitterBlock;
import com.stone.createinterdimensional.content.gate.PortalFrameBlock;
import com.stone.createinterdimensional.content.veil.SubEtherVeilBlock;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.client.model.generators.MultiPartBlockStateBuilder;

public class ModBlocks {
    /**
     * Static initialisers run top to bottom, so this field must stay above every entry that calls
     * REGISTRATE.
     */
    private static final CreateRegistrate REGISTRATE = CreateInterdimensional.registrate();

    /**
     * The frame is non-occluding so neighbouring faces behind it still render, and its blockstate
     * is multipart rather than one model per state.
     */
    public static final BlockEntry<PortalFrameBlock> PORTAL_FRAME =
        REGISTRATE.block("portal_frame", PortalFrameBlock::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(p -> p.mapColor(MapColor.TERRACOTTA_YELLOW)
                .sound(SoundType.NETHERITE_BLOCK)
                .requiresCorrectToolForDrops()
                .noOcclusion())
            .transform(TagGen.pickaxeOnly())
            .blockstate((ctx, prov) -> {
                ModelFile.ExistingModelFile center = prov.models()
                    .getExistingFile(CreateInterdimensional.asResource("block/gate/portal_frame_center"));
                ModelFile.ExistingModelFile arm = prov.models()
                    .getExistingFile(CreateInterdimensional.asResource("block/gate/portal_frame_arm"));
                // In a multipart state the unconditioned centre part is always drawn, and each arm
                // is added only when its direction property is true. For example, a frame with UP
                // and NORTH true renders the centre plus two arms, and a frame with no true
                // directions renders the centre alone.
                MultiPartBlockStateBuilder b = prov.getMultipartBuilder(ctx.get());
                b.part().modelFile(center).addModel().end();
                // All six arms share one model and differ only by rotation: X 0 and 180 give the
                // vertical pair, and X 90 lays the arm flat, with Y 0, 90, 180 or 270 then pairing
                // it with NORTH, EAST, SOUTH or WEST as written below.
                b.part().modelFile(arm).rotationX(0).addModel()
                    .condition(PortalFrameBlock.UP, true).end();
                b.part().modelFile(arm).rotationX(180).addModel()
                    .condition(PortalFrameBlock.DOWN, true).end();
                b.part().modelFile(arm).rotationX(90).addModel()
                    .condition(PortalFrameBlock.NORTH, true).end();
                b.part().modelFile(arm).rotationX(90).rotationY(180).addModel()
                    .condition(PortalFrameBlock.SOUTH, true).end();
                b.part().modelFile(arm).rotationX(90).rotationY(90).addModel()
                    .condition(PortalFrameBlock.EAST, true).end();
                b.part().modelFile(arm).rotationX(90).rotationY(270).addModel()
                    .condition(PortalFrameBlock.WEST, true).end();
            })
            .item()
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(),
                CreateInterdimensional.asResource("block/gate/portal_frame_item")))
            .build()
            .register();

    /**
     * Uses one variant per block state rather than multipart, and the item reuses the block model
     * itself instead of a separate item model.
     */
    public static final BlockEntry<PortalEmitterBlock> PORTAL_EMITTER =
        REGISTRATE.block("portal_emitter", PortalEmitterBlock::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(p -> p.mapColor(MapColor.TERRACOTTA_YELLOW)
                .sound(SoundType.NETHERITE_BLOCK)
                .requiresCorrectToolForDrops()
                .noOcclusion())
            .transform(TagGen.pickaxeOnly())
            .blockstate((ctx, prov) -> prov.getVariantBuilder(ctx.get()).forAllStates(state -> {
                // forAllStates calls this once per state, so modelRotation must return an array of
                // at least two values for every state: index 0 is the X rotation and index 1 the Y
                // rotation. A result of {90, 180} gives rotationX 90 and rotationY 180. The model
                // file is looked up again on each call.
                int[] r = PortalEmitterBlock.modelRotation(state);
                return ConfiguredModel.builder()
                    .modelFile(prov.models().getExistingFile(
                        CreateInterdimensional.asResource("block/portal_emitter")))
                    .rotationX(r[0]).rotationY(r[1]).build();
            }))
            .item()
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(),
                CreateInterdimensional.asResource("block/portal_emitter")))
            .build()
            .register();

    /**
     * Emits light level 6 in every state, and it is the only block here that keeps normal
     * occlusion.
     */
    public static final BlockEntry<PortalControllerBlock> PORTAL_CONTROLLER =
        REGISTRATE.block("portal_controller", PortalControllerBlock::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(p -> p.mapColor(MapColor.TERRACOTTA_YELLOW)
                .sound(SoundType.NETHERITE_BLOCK)
                .requiresCorrectToolForDrops()
                .lightLevel(s -> 6))
            .transform(TagGen.pickaxeOnly())
            .blockstate((ctx, prov) -> {
                // The model is fetched once outside the per-state lambda and shared by every
                // variant.
                ModelFile.ExistingModelFile model = prov.models().getExistingFile(
                    CreateInterdimensional.asResource("block/gate/portal_controller"));
                prov.getVariantBuilder(ctx.get()).forAllStates(state -> {
                    int[] r = PortalControllerBlock.modelRotation(state);
                    return ConfiguredModel.builder()
                        .modelFile(model).rotationX(r[0]).rotationY(r[1]).build();
                });
            })
            .item()
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(),
                CreateInterdimensional.asResource("block/gate/portal_controller")))
            .build()
            .register();

    /**
     * The stress impact is given as a supplier, so VEIL_STRESS_BASE is read from config when the
     * supplier is called rather than fixed at registration. lang sets the English name directly.
     */
    public static final BlockEntry<SubEtherVeilBlock> SUB_ETHER_VEIL =
        REGISTRATE.block("sub_ether_veil", SubEtherVeilBlock::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(p -> p.mapColor(MapColor.COLOR_BLACK)
                .sound(SoundType.NETHERITE_BLOCK)
                .noOcclusion()
                .requiresCorrectToolForDrops())
            .transform(TagGen.pickaxeOnly())
            .onRegister(block -> BlockStressValues.IMPACTS.register(block, () -> ModConfigs
                .get(ModConfigs.VEIL_STRESS_BASE)))
            .lang("Sub-Ether Veil")
            .blockstate((ctx, prov) -> {
                var model = prov.models().getExistingFile(
                    CreateInterdimensional.asResource("block/veil/sub_ether_veil"));
                prov.getVariantBuilder(ctx.get()).forAllStates(state -> {
                    // The model is built upright along Y. Y maps to rotation (0, 0), Z to (90, 0)
                    // by tipping it over on X, and X to (90, 90) by tipping it and then turning it
                    // a quarter turn.
                    Direction.Axis axis = state.getValue(SubEtherVeilBlock.AXIS);
                    return ConfiguredModel.builder()
                        .modelFile(model)
                        .rotationX(axis == Direction.Axis.Y ? 0 : 90)
                        .rotationY(axis == Direction.Axis.X ? 90 : 0)
                        .build();
                });
            })
            .item()
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(),
                CreateInterdimensional.asResource("block/veil/sub_ether_veil_item")))
            .build()
            .register();

    /**
     * Mirrors the veil with a purple map colour, its own stress config key and its own model. Its
     * item uses the block model directly rather than a dedicated item model.
     */
    public static final BlockEntry<SubEtherBarrierBlock> SUB_ETHER_BARRIER =
        REGISTRATE.block("sub_ether_barrier", SubEtherBarrierBlock::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(p -> p.mapColor(MapColor.COLOR_PURPLE)
                .sound(SoundType.NETHERITE_BLOCK)
                .noOcclusion()
                .requiresCorrectToolForDrops())
            .transform(TagGen.pickaxeOnly())
            .onRegister(block -> BlockStressValues.IMPACTS.register(block, () -> ModConfigs
                .get(ModConfigs.BARRIER_STRESS_BASE)))
            .lang("Sub-Ether Barrier")
            .blockstate((ctx, prov) -> {
                var model = prov.models().getExistingFile(
                    CreateInterdimensional.asResource("block/barrier/sub_ether_barrier"));
                prov.getVariantBuilder(ctx.get()).forAllStates(state -> {
                    // Uses the same axis-to-rotation mapping as the veil: Y gives (0, 0), Z gives
                    // (90, 0) and X gives (90, 90).
                    Direction.Axis axis = state.getValue(SubEtherBarrierBlock.AXIS);
                    return ConfiguredModel.builder()
                        .modelFile(model)
                        .rotationX(axis == Direction.Axis.Y ? 0 : 90)
                        .rotationY(axis == Direction.Axis.X ? 90 : 0)
                        .build();
                });
            })
            .item()
            .model((ctx, prov) -> prov.withExistingParent(ctx.getName(),
                CreateInterdimensional.asResource("block/barrier/sub_ether_barrier")))
            .build()
            .register();

    /**
     * Does nothing itself; calling it forces the class to load, which registers every block above.
     */
    public static void register() {}
}
