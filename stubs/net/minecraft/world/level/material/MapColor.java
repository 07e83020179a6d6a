// Stand-in for Minecraft's map colours: the ones the stand-in blocks use.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);
    public static final MapColor COLOR_RED = new MapColor(0x993333);
    public static final MapColor COLOR_BROWN = new MapColor(0x664C33);
    public static final MapColor DEEPSLATE = new MapColor(0x646464);
    public final int col;
    private MapColor(int col) { this.col = col; }
}
