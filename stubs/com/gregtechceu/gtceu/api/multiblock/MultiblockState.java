// Stand-in for GTM's pattern matching cursor: a level and the position being tested.
package com.gregtechceu.gtceu.api.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class MultiblockState {
    private final Level level;
    private BlockPos pos;

    public MultiblockState(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public boolean update(BlockPos pos, TraceabilityPredicate predicate) {
        this.pos = pos;
        return true;
    }

    public BlockState getBlockState() { return level.getBlockState(pos); }
}
