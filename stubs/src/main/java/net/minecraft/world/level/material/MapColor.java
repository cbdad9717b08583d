// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.world.level.material;

/**
 * Only a subset of Minecraft's map colours, without its lookup by id or its brightness-shaded
 * colours.
 */
public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0), GRASS = new MapColor(1, 8368696), SAND = new MapColor(2, 16247203),
            FIRE = new MapColor(4, 16711680), SNOW = new MapColor(8, 16777215), CLAY = new MapColor(9, 10791096),
            DIRT = new MapColor(10, 9923917), STONE = new MapColor(11, 7368816), WATER = new MapColor(12, 4210943),
            WOOD = new MapColor(13, 9402184), COLOR_ORANGE = new MapColor(15, 14188339), COLOR_GRAY = new MapColor(21, 5000268),
            COLOR_LIGHT_GRAY = new MapColor(22, 10066329), COLOR_PURPLE = new MapColor(24, 8339378), COLOR_BLUE = new MapColor(25, 3361970),
            COLOR_BROWN = new MapColor(26, 6704179), COLOR_GREEN = new MapColor(27, 6717235), COLOR_BLACK = new MapColor(29, 1644825),
            GOLD = new MapColor(30, 16445005), NETHER = new MapColor(35, 7340544), TERRACOTTA_YELLOW = new MapColor(40, 12223780),
            TERRACOTTA_CYAN = new MapColor(46, 5725276), DEEPSLATE = new MapColor(59, 6579300);

    public final int id, col;

    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
