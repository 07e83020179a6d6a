// Stand-in for Minecraft's vanilla blocks the code names; the ores carry c:ores.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    private static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores"));
    public static final Block AIR = register("air", MapColor.NONE);
    public static final Block STONE = register("stone", MapColor.STONE);
    public static final Block BRICKS = register("bricks", MapColor.COLOR_RED);
    /**
     * FURNACE and OBSERVER are plain blocks here, with no facing or block entity, unlike
     * Minecraft's.
     */
    public static final Block FURNACE = register("furnace", MapColor.STONE);
    public static final Block OBSERVER = register("observer", MapColor.STONE);
    public static final Block IRON_ORE = ore("iron_ore", MapColor.METAL);
    public static final Block DEEPSLATE_IRON_ORE = ore("deepslate_iron_ore", MapColor.DEEPSLATE);
    public static final Block COAL_ORE = ore("coal_ore", MapColor.COLOR_BLACK);

    private static Block register(String name, MapColor color) {
        return Registry.register(BuiltInRegistries.BLOCK, name, new Block(BlockBehaviour.Properties.of().mapColor(color)));
    }
    private static Block ore(String name, MapColor color) { Block b = register(name, color); b.tags.add(ORES); return b; }
}
