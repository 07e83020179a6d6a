// Stand-in for GTM's shape info: one way the multiblock looks, as blocks[x][y][z].
package com.gregtechceu.gtceu.api.multiblock;

import com.lowdragmc.lowdraglib2.utils.data.BlockInfo;

public final class MultiblockShapeInfo {
    private final BlockInfo[][][] blocks;

    public MultiblockShapeInfo(BlockInfo[][][] blocks) { this.blocks = blocks; }

    public BlockInfo[][][] getBlocks() { return blocks; }
}
