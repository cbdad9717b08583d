// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks this mod names, registered under minecraft: ids (destroy time, blast resistance as in the game). */
public class Blocks {
    private static final float UNBREAKABLE = 3600000f;
    public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5f, 6f)));
    /**
     * A plain Block, so grass never spreads; the game's GrassBlock spreads to dirt on random
     * ticks.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).strength(0.6f).sound(SoundType.GRASS)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2f, 6f)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2f, 3f).sound(SoundType.WOOD)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1f, UNBREAKABLE).noLootTable()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100f).noLootTable().liquid()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().strength(100f).lightLevel(s -> 15).noLootTable().liquid()));
    public static final Block SAND = register("sand", new FallingBlock(Properties.of().mapColor(MapColor.SAND).strength(0.5f).sound(SoundType.SAND)));
    public static final Block RED_SAND = register("red_sand", new FallingBlock(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.5f).sound(SoundType.SAND)));
    public static final Block GRAVEL = register("gravel", new FallingBlock(Properties.of().mapColor(MapColor.STONE).strength(0.6f).sound(SoundType.GRAVEL)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of().mapColor(MapColor.GOLD).requiresCorrectToolForDrops().strength(3f, 6f).sound(SoundType.METAL)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block TINTED_GLASS = register("tinted_glass", new Block(Properties.of().mapColor(MapColor.COLOR_GRAY).strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block SANDSTONE = register("sandstone", new Block(Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(0.8f)));
    public static final Block RED_SANDSTONE = register("red_sandstone", new Block(Properties.of().mapColor(MapColor.COLOR_ORANGE).requiresCorrectToolForDrops().strength(0.8f)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops().strength(50f, 1200f)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().mapColor(MapColor.SNOW).requiresCorrectToolForDrops().strength(0.2f).sound(SoundType.SNOW)));
    public static final Block CLAY = register("clay", new Block(Properties.of().mapColor(MapColor.CLAY).strength(0.6f).sound(SoundType.GRAVEL)));
    public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().mapColor(MapColor.NETHER).requiresCorrectToolForDrops().strength(0.4f).sound(SoundType.NETHERRACK)));
    public static final Block SOUL_SAND = register("soul_sand", new ShapedBlock(Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.5f).sound(SoundType.SOUL_SAND), 14));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.5f).sound(SoundType.SOUL_SAND)));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.3f).sound(SoundType.GLASS).lightLevel(s -> 15)));
    /**
     * A plain Block with no axis property and no teleporting, unlike the game's NetherPortalBlock.
     */
    public static final Block NETHER_PORTAL = register("nether_portal", new Block(Properties.of().noCollission().strength(-1f).sound(SoundType.GLASS).lightLevel(s -> 11)));
    /**
     * A plain Block, so it hurts nothing standing on it, unlike the game's MagmaBlock.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().mapColor(MapColor.NETHER).requiresCorrectToolForDrops().lightLevel(s -> 3).strength(0.5f)));
    /**
     * The three command blocks, the structure block and the jigsaw are plain Blocks here, with no
     * block entity and no state properties; in the game each has both.
     */
    public static final Block COMMAND_BLOCK = register("command_block", new Block(Properties.of().mapColor(MapColor.COLOR_BROWN).requiresCorrectToolForDrops().strength(-1f, UNBREAKABLE).noLootTable()));
    public static final Block REPEATING_COMMAND_BLOCK = register("repeating_command_block", new Block(Properties.of().mapColor(MapColor.COLOR_PURPLE).requiresCorrectToolForDrops().strength(-1f, UNBREAKABLE).noLootTable()));
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", new Block(Properties.of().mapColor(MapColor.COLOR_GREEN).requiresCorrectToolForDrops().strength(-1f, UNBREAKABLE).noLootTable()));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1f, 3600000.8f).noLootTable().noOcclusion()));
    public static final Block STRUCTURE_BLOCK = register("structure_block", new Block(Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).requiresCorrectToolForDrops().strength(-1f, UNBREAKABLE).noLootTable()));
    public static final Block JIGSAW = register("jigsaw", new Block(Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).requiresCorrectToolForDrops().strength(-1f, UNBREAKABLE).noLootTable()));
    /**
     * End portal and end gateway are plain Blocks here, without block entities or teleporting; in
     * the game both are entity blocks that move entities.
     */
    public static final Block END_PORTAL = register("end_portal", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).noCollission().lightLevel(s -> 15).strength(-1f, UNBREAKABLE).noLootTable()));
    /**
     * No facing or eye property here, unlike the game's EndPortalFrameBlock.
     */
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", new ShapedBlock(Properties.of().mapColor(MapColor.COLOR_GREEN).sound(SoundType.GLASS).lightLevel(s -> 1).strength(-1f, UNBREAKABLE).noLootTable(), 13));
    public static final Block END_GATEWAY = register("end_gateway", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).noCollission().lightLevel(s -> 15).strength(-1f, UNBREAKABLE).noLootTable()));
    public static final Block END_STONE = register("end_stone", new Block(Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(3f, 9f)));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().mapColor(MapColor.DEEPSLATE).requiresCorrectToolForDrops().strength(3f, 6f).sound(SoundType.DEEPSLATE)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(Properties.of().mapColor(MapColor.DEEPSLATE).requiresCorrectToolForDrops().strength(3.5f, 6f).sound(SoundType.DEEPSLATE)));
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", new Block(Properties.of().mapColor(MapColor.DEEPSLATE).sound(SoundType.DEEPSLATE).strength(55f, 1200f)));
    public static final Block MUD = register("mud", new ShapedBlock(Properties.of().mapColor(MapColor.TERRACOTTA_CYAN).sound(SoundType.MUD).strength(0.5f), 14));
    public static final Block PACKED_MUD = register("packed_mud", new Block(Properties.of().mapColor(MapColor.DIRT).strength(1f, 3f).sound(SoundType.PACKED_MUD)));

    // The vanilla block tags the mod names, with the blocks here that the game's data puts in them.
    static {
        Registry<Block> r = BuiltInRegistries.BLOCK;
        // These tags hold only blocks defined here; in the game's data they hold more, such as
        // granite and tuff in base stone, podzol and coarse dirt in dirt, and powder snow in snow.
        r.bindTags(Map.of(BlockTags.BASE_STONE_OVERWORLD, List.<Holder<Block>>of(r.wrapAsHolder(STONE), r.wrapAsHolder(DEEPSLATE)),
                BlockTags.BASE_STONE_NETHER, List.<Holder<Block>>of(r.wrapAsHolder(NETHERRACK)),
                BlockTags.DIRT, List.<Holder<Block>>of(r.wrapAsHolder(DIRT), r.wrapAsHolder(GRASS_BLOCK), r.wrapAsHolder(MUD)),
                BlockTags.SAND, List.<Holder<Block>>of(r.wrapAsHolder(SAND), r.wrapAsHolder(RED_SAND)),
                BlockTags.SNOW, List.<Holder<Block>>of(r.wrapAsHolder(SNOW_BLOCK))));
    }

    private static <T extends Block> T register(String name, T block) { return Registry.register(BuiltInRegistries.BLOCK, name, block); }

    /** Soul sand, mud, the end portal frame: a full outline but a collision box lower than a block. */
    private static final class ShapedBlock extends Block {
        private final net.minecraft.world.phys.shapes.VoxelShape collision;
        ShapedBlock(Properties properties, double height) { super(properties); collision = Block.box(0, 0, 0, 16, height, 16); }
        @Override protected net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(net.minecraft.world.level.block.state.BlockState state,
                net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) { return collision; }
    }
}
