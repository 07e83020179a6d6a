// Stand-in for GTM's multiblock controller: orientation, pattern, and formed worked out from the world.
package com.gregtechceu.gtceu.api.machine.multiblock;

import com.gregtechceu.gtceu.api.block.MetaMachineBlock;
import com.gregtechceu.gtceu.api.machine.IMachineBlockEntity;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.machine.feature.multiblock.IMultiController;
import com.gregtechceu.gtceu.api.multiblock.BlockPattern;
import net.minecraft.core.Direction;

public class MultiblockControllerMachine extends MetaMachine implements IMultiController {
    public MultiblockControllerMachine(IMachineBlockEntity holder, MultiblockMachineDefinition definition) {
        super(holder, definition);
    }

    /** The front its block state in the world holds. */
    public Direction getFrontFacing() {
        return getLevel() != null && getLevel().getBlockState(getPos()) instanceof MetaMachineBlock.FrontState s ? s.front : Direction.NORTH;
    }

    public Direction getUpwardsFacing() { return Direction.UP; }

    public boolean isFlipped() { return false; }

    public BlockPattern getPattern() { return ((MultiblockMachineDefinition) getDefinition()).getPattern(); }

    /**
     * This stub works out formed from the world on every call, while GTM's controller keeps a
     * formed flag that its structure check sets.
     */
    @Override
    public boolean isFormed() {
        return getLevel() != null && getPattern().matches(getLevel(), getPos(), getFrontFacing());
    }
}
