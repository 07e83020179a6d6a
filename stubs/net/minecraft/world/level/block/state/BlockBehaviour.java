// Stand-in for Minecraft's block behaviour and its properties (map colour).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    private final MapColor mapColor;
    protected BlockBehaviour(Properties properties) { mapColor = properties.mapColor; }
    public MapColor defaultMapColor() { return mapColor; }

    public static class Properties {
        private MapColor mapColor = MapColor.NONE;
        public static Properties of() { return new Properties(); }
        public Properties mapColor(MapColor color) { mapColor = color; return this; }
    }
}
