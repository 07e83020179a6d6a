// Stand-in for GTM's machine block: a block of one machine definition with a machine block entity.
package com.gregtechceu.gtceu.api.block;

import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MetaMachineBlock extends Block implements IMachineBlock, EntityBlock {
    private final MachineDefinition definition;

    public MetaMachineBlock(Properties properties, MachineDefinition definition) {
        super(properties);
        this.definition = definition;
    }

    @Override
    public MachineDefinition getDefinition() { return definition; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return GTCEu.MACHINE_BE.create(pos, state); }
}
