// Stand-in for Minecraft's item: stack size and default components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.Util;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Each block's item, filled as BlockItems are made (Block.asItem reads it). */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final int maxStackSize;
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        components = new LinkedHashMap<>(properties.components);
    }

    /**
     * Always passes, even for food, which Minecraft's default would start eating.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }
    public String getDescriptionId() { return Util.makeDescriptionId("item", BuiltInRegistries.ITEM.getKey(this)); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    @Override public Item asItem() { return this; }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        private int maxStackSize = 64;
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        public Properties stacksTo(int n) { maxStackSize = n; return this; }

        /** A default component: copied into every new stack of the item. */
        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
    }
}
