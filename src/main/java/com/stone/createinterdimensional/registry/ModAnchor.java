/*
 * Builds each Anchor entry through the mod's shared Create registrate. Each block chain also sets
 * soft-metal properties, the pickaxe-only tag and generated blockstates, plus a block item whose
 * model parents the block's own model. Registration runs in static initializers in field order, so
 * the registrate is fetched first. The block entries come before the block entity entries that
 * name them as valid blocks. The anchorModel helper resolves existing models under block/anchor
 * for the controller and tank blockstates.
 */
package com.stone.createinterdimensional.registry;

import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.SingleAxisRotatingVisual;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.client.anchor.AnchorControllerRenderer;
import com.stone.createinterdimensional.client.anchor.AnchorTankRenderer;
import com.stone.createinterdimensional.config.ModConfigs;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlock;
import com.stone.createinterdimensional.content.anchor.AnchorControllerBlockEntity;
import com.stone.createinterdimensional.content.anchor.AnchorNavUnitBlock;
import com.stone.createinterdimensional.content.anchor.AnchorTankBlock;
import com.stone.createinterdimensional.content.anchor.AnchorTankBlockEntity;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;

/**
 * Registers the Anchor blocks (controller, tank, navigation unit) and their
 * block entities.
 */
public final class ModAnchor {

    private ModAnchor() {}

    /**
     * Must be initialized before the entries below, since their static initializers call it; that
     * is why it sits above them.
     */
    private static final CreateRegistrate REGISTRATE = CreateInterdimensional.registrate();

    /**
     * The stress impact is registered as a supplier that reads ModConfigs each time it is queried,
     * not as a number fixed at registration. horizontalBlock with offset 0 rotates the one
     * controller model to each horizontal facing.
     */
    public static final BlockEntry<AnchorControllerBlock> ANCHOR_CONTROLLER =
            REGISTRATE.block("anchor_controller", AnchorControllerBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> p.mapColor(MapColor.TERRACOTTA_YELLOW)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .requiresCorrectToolForDrops()
                            .noOcclusion())
                    .transform(TagGen.pickaxeOnly())
                    .onRegister(b -> BlockStressValues.IMPACTS.register(b,
                            () -> ModConfigs.get(ModConfigs.ANCHOR_STRESS_BASE)))
                    .blockstate((ctx, prov) -> prov.horizontalBlock(ctx.get(),
                            anchorModel(prov, "anchor_controller"), 0))
                    .item()
                    .model((ctx, prov) -> prov.withExistingParent(ctx.getName(),
                            CreateInterdimensional.asResource("block/anchor/anchor_controller")))
                    .build()
                    .register();

    public static final BlockEntry<AnchorTankBlock> ANCHOR_TANK =
            REGISTRATE.block("anchor_tank", AnchorTankBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> p.mapColor(MapColor.TERRACOTTA_YELLOW)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .requiresCorrectToolForDrops()
                            .noOcclusion())
                    .transform(TagGen.pickaxeOnly())
                    // Pick the segment model from the TOP/BOTTOM states.
                    .blockstate((ctx, prov) -> prov.getVariantBuilder(ctx.get()).forAllStates(s -> {
                        boolean top = s.getValue(AnchorTankBlock.TOP);
                        boolean bottom = s.getValue(AnchorTankBlock.BOTTOM);
                        // Both flags set means a single-block tank, which uses the full
                        // anchor_tank model. For example, top true and bottom false gives
                        // anchor_tank_top, and neither flag gives anchor_tank_middle.
                        String part = top && bottom ? "anchor_tank"
                                : top ? "anchor_tank_top"
                                : bottom ? "anchor_tank_bottom" : "anchor_tank_middle";
                        return ConfiguredModel.builder()
                                .modelFile(anchorModel(prov, part)).build();
                    }))
                    .item()
                    .model((ctx, prov) -> prov.withExistingParent(ctx.getName(),
                            CreateInterdimensional.asResource("block/anchor/anchor_tank")))
                    .build()
                    .register();

    public static final BlockEntry<AnchorNavUnitBlock> ANCHOR_NAV_UNIT =
            REGISTRATE.block("anchor_nav_unit", AnchorNavUnitBlock::new)
                    .initialProperties(SharedProperties::softMetal)
                    .properties(p -> p.mapColor(MapColor.TERRACOTTA_YELLOW)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .requiresCorrectToolForDrops()
                            .noOcclusion())
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((ctx, prov) -> {
                        // Resolved once, outside forAllStates, so every state reuses the same
                        // model and differs only in rotation.
                        var model = prov.models().getExistingFile(
                                CreateInterdimensional.asResource("block/anchor/anchor_nav_unit"));
                        prov.getVariantBuilder(ctx.get()).forAllStates(s -> {
                            Direction face = s.getValue(AnchorNavUnitBlock.FACING);
                            // The unrotated model serves UP. DOWN flips it 180 on x, and every
                            // horizontal facing tips it 90 on x. The y turn then aims it: NORTH
                            // stays at 0, EAST 90, SOUTH 180 and WEST 270.
                            int x = switch (face) { case UP -> 0; case DOWN -> 180; default -> 90; };
                            int y = switch (face) {
                                case SOUTH -> 180;
                                case EAST -> 90;
                                case WEST -> 270;
                                default -> 0;
                            };
                            return ConfiguredModel.builder().modelFile(model).rotationX(x).rotationY(y).build();
                        });
                    })
                    .lang("Anchor Navigation Unit")
                    .item()
                    .model((ctx, prov) -> prov.withExistingParent(ctx.getName(),
                            CreateInterdimensional.asResource("block/anchor/anchor_nav_unit")))
                    .build()
                    .register();

    /**
     * The cast holds only if AnchorControllerBlockEntity is a KineticBlockEntity. The true flag
     * keeps AnchorControllerRenderer drawing alongside the shaft visual, unlike the false passed
     * for the barrier and veil.
     */
    public static final BlockEntityEntry<AnchorControllerBlockEntity> ANCHOR_CONTROLLER_BE =
            REGISTRATE.blockEntity("anchor_controller", AnchorControllerBlockEntity::new)
                    .visual(() -> (ctx, be, pt) -> SingleAxisRotatingVisual.shaft(ctx, (KineticBlockEntity) be, pt), true)
                    .validBlocks(ANCHOR_CONTROLLER)
                    .renderer(() -> AnchorControllerRenderer::new)
                    .register();

    /**
     * No visual is registered here, unlike the controller, so drawing goes through
     * AnchorTankRenderer.
     */
    public static final BlockEntityEntry<AnchorTankBlockEntity> ANCHOR_TANK_BE =
            REGISTRATE.blockEntity("anchor_tank", AnchorTankBlockEntity::new)
                    .validBlocks(ANCHOR_TANK)
                    .renderer(() -> AnchorTankRenderer::new)
                    .register();

    /**
     * Prefixes the name with block/anchor/ in the mod namespace; for example, anchor_tank_top
     * resolves block/anchor/anchor_tank_top. getExistingFile expects that model to exist already
     * instead of generating it.
     */
    private static ModelFile anchorModel(RegistrateBlockstateProvider prov, String resource) {
        return prov.models().getExistingFile(
                CreateInterdimensional.asResource("block/anchor/" + resource));
    }

    public static void register() {
        // Loading this class registers the entries above.
    }
}
