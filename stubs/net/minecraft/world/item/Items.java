// Stand-in for Minecraft's vanilla items the code names, one per stand-in block too.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = block(Blocks.AIR);
    public static final Item BRICKS = block(Blocks.BRICKS);
    public static final Item FURNACE = block(Blocks.FURNACE);
    public static final Item OBSERVER = block(Blocks.OBSERVER);
    public static final Item IRON_ORE = block(Blocks.IRON_ORE);
    public static final Item DEEPSLATE_IRON_ORE = block(Blocks.DEEPSLATE_IRON_ORE);
    public static final Item COAL_ORE = block(Blocks.COAL_ORE);
    public static final Item REDSTONE = item("redstone", new Item.Properties());
    public static final Item GLOWSTONE_DUST = item("glowstone_dust", new Item.Properties());
    public static final Item SPYGLASS = item("spyglass", new Item.Properties().stacksTo(1));
    public static final Item PAINTING = item("painting", new Item.Properties());
    /**
     * NOTE_BLOCK and PLAYER_HEAD are plain items here, while in Minecraft both are block items
     * that place their block.
     */
    public static final Item NOTE_BLOCK = item("note_block", new Item.Properties());
    public static final Item COMPASS = item("compass", new Item.Properties());
    public static final Item PLAYER_HEAD = item("player_head", new Item.Properties());
    public static final Item MAP = item("map", new Item.Properties());

    private static Item block(Block block) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
    }

    private static Item item(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, name, new Item(properties));
    }
}
