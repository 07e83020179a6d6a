// Stand-in for Minecraft's block state: one per block, no properties but those a block adds (a machine's front).
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

public class BlockState {
    private final Block block;
    public BlockState(Block block) { this.block = block; }
    public Block getBlock() { return block; }
    public boolean is(TagKey<Block> tag) { return block.tags.contains(tag); }
    public boolean isAir() { return block == Blocks.AIR; }
    public BlockState rotate(Rotation rotation) { return block.rotate(this, rotation); }
    @Override public String toString() { return block.toString(); }
}
