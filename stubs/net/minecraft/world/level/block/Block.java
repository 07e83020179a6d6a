// Stand-in for Minecraft's block: default state, turning, registry id, map colour, tags.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.Util;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3;
    /** Stand-in: the block tags this block carries (the game loads them from data packs). */
    public final Set<TagKey<Block>> tags = new HashSet<>();
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        defaultState = new BlockState(this);
    }
    protected final void registerDefaultState(BlockState state) { defaultState = state; }
    public final BlockState defaultBlockState() { return defaultState; }
    /** The state turned with the block; a block without a direction keeps its state. */
    public BlockState rotate(BlockState state, Rotation rotation) { return state; }
    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }
    public String getDescriptionId() { return Util.makeDescriptionId("block", BuiltInRegistries.BLOCK.getKey(this)); }
    @Override public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }
    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
