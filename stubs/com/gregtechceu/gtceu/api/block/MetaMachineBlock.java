// Stand-in for GTM's machine block: a block of one machine definition with a machine block entity; its state holds
// the machine's front (NORTH by default), which turns with the block.
package com.gregtechceu.gtceu.api.block;

import java.util.EnumMap;
import java.util.Map;

import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MetaMachineBlock extends Block implements IMachineBlock, EntityBlock {
    private final MachineDefinition definition;
    private final Map<Direction, BlockState> states = new EnumMap<>(Direction.class);

    public MetaMachineBlock(Properties properties, MachineDefinition definition) {
        super(properties);
        this.definition = definition;
        registerDefaultState(facing(Direction.NORTH));
    }

    /** One state a front, as the game keeps one state a combination of properties. */
    private BlockState facing(Direction front) { return states.computeIfAbsent(front, f -> new FrontState(this, f)); }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) { return facing(rotation.rotate(((FrontState) state).front)); }

    @Override
    public MachineDefinition getDefinition() { return definition; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return GTCEu.MACHINE_BE.create(pos, state); }

    /** A machine block's state: the block and its front. */
    public static final class FrontState extends BlockState {
        public final Direction front;

        private FrontState(Block block, Direction front) {
            super(block);
            this.front = front;
        }

        @Override public String toString() { return super.toString() + "[front=" + front.getName() + "]"; }
    }
}
