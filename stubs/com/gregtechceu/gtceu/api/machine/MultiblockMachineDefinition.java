// Stand-in for GTM's multiblock definition: its shape (blocks[x][y][z]) and the pattern built from it.
package com.gregtechceu.gtceu.api.machine;

import java.util.List;

import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;
import com.gregtechceu.gtceu.api.multiblock.BlockPattern;
import com.gregtechceu.gtceu.api.multiblock.MultiblockShapeInfo;
import com.lowdragmc.lowdraglib2.utils.data.BlockInfo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class MultiblockMachineDefinition extends MachineDefinition {
    private List<MultiblockShapeInfo> shapes = List.of();
    private BlockPattern pattern;

    public MultiblockMachineDefinition(ResourceLocation id, int tier) {
        super(id, tier);
    }

    public List<MultiblockShapeInfo> getMatchingShapes() { return shapes; }

    public BlockPattern getPattern() { return pattern; }

    /** Stand-in: sets the shape; the pattern's hatch cells also accept the casing. */
    public void setShape(BlockInfo[][][] blocks, Block casing) {
        shapes = List.of(new MultiblockShapeInfo(blocks));
        pattern = BlockPattern.of(blocks, this, casing);
    }

    @Override
    public MetaMachine createMetaMachine(IMachineBlockEntity holder) {
        return new MultiblockControllerMachine(holder, this);
    }
}
