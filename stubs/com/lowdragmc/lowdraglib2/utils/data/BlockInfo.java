// Stand-in for LDLib2's block info: a block state as used in multiblock shapes.
package com.lowdragmc.lowdraglib2.utils.data;

import net.minecraft.world.level.block.state.BlockState;

public class BlockInfo {
    private final BlockState blockState;

    public BlockInfo(BlockState blockState) { this.blockState = blockState; }

    public BlockState getBlockState() { return blockState; }
}
