// Stand-in for GTM's machine block entity: holds the machine its block's definition creates.
package com.gregtechceu.gtceu.api.machine;

import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.api.block.IMachineBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MetaMachineBlockEntity extends BlockEntity implements IMachineBlockEntity {
    private final MetaMachine machine;

    public MetaMachineBlockEntity(BlockPos pos, BlockState state) {
        super(GTCEu.MACHINE_BE, pos, state);
        machine = ((IMachineBlock) state.getBlock()).getDefinition().createMetaMachine(this);
    }

    @Override
    public MetaMachine getMetaMachine() { return machine; }
}
