// Stand-in for GTM's machine: the logic object of a machine block entity.
package com.gregtechceu.gtceu.api.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class MetaMachine {
    protected final IMachineBlockEntity holder;
    private final MachineDefinition definition;

    public MetaMachine(IMachineBlockEntity holder, MachineDefinition definition) {
        this.holder = holder;
        this.definition = definition;
    }

    public MachineDefinition getDefinition() { return definition; }

    public Level getLevel() { return ((BlockEntity) holder).getLevel(); }

    public BlockPos getPos() { return ((BlockEntity) holder).getBlockPos(); }
}
