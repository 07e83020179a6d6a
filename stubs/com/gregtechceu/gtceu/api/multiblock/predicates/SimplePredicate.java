// Stand-in for GTM's simple predicate: the block at the cursor is one of the candidates.
package com.gregtechceu.gtceu.api.multiblock.predicates;

import java.util.function.Supplier;

import com.gregtechceu.gtceu.api.multiblock.MultiblockState;
import com.lowdragmc.lowdraglib2.utils.data.BlockInfo;
import net.minecraft.world.level.block.Block;

public class SimplePredicate {
    public Supplier<BlockInfo[]> candidates;

    public SimplePredicate(Block block) {
        BlockInfo[] infos = {new BlockInfo(block.defaultBlockState())};
        candidates = () -> infos;
    }

    public boolean test(MultiblockState state) {
        for (BlockInfo info : candidates.get()) {
            if (state.getBlockState().getBlock() == info.getBlockState().getBlock()) return true;
        }
        return false;
    }
}
