// Stand-in for GTM's block pattern: predicates per cell [aisle z][row y][column x], built from a shape.
package com.gregtechceu.gtceu.api.multiblock;

import com.gregtechceu.gtceu.api.block.IMachineBlock;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.multiblock.predicates.SimplePredicate;
import com.gregtechceu.gtceu.api.multiblock.util.RelativeDirection;
import com.lowdragmc.lowdraglib2.utils.data.BlockInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockPattern {
    private final TraceabilityPredicate[][][] blockMatches;
    private final int[][] aisleRepetitions;
    private final RelativeDirection[] structureDir = {RelativeDirection.LEFT, RelativeDirection.UP, RelativeDirection.BACK};
    private final int[] centerOffset = new int[5];
    private final int fingerLength, thumbLength, palmLength;

    private BlockPattern(int palm, int thumb, int finger) {
        palmLength = palm;
        thumbLength = thumb;
        fingerLength = finger;
        blockMatches = new TraceabilityPredicate[finger][thumb][palm];
        aisleRepetitions = new int[finger][];
        for (int c = 0; c < finger; c++) aisleRepetitions[c] = new int[]{1, 1};
    }

    /** Stand-in: one predicate per cell of blocks[x][y][z]; the controller is the cell of def's block. */
    public static BlockPattern of(BlockInfo[][][] blocks, MachineDefinition def, Block casing) {
        BlockPattern p = new BlockPattern(blocks.length, blocks[0].length, blocks[0][0].length);
        for (int x = 0; x < p.palmLength; x++) {
            for (int y = 0; y < p.thumbLength; y++) {
                for (int z = 0; z < p.fingerLength; z++) {
                    Block block = blocks[x][y][z].getBlockState().getBlock();
                    TraceabilityPredicate t = new TraceabilityPredicate();
                    if (block instanceof IMachineBlock mb && mb.getDefinition() == def) {
                        t.isController = true;
                        p.centerOffset[0] = x;
                        p.centerOffset[1] = y;
                        p.centerOffset[4] = z;
                    } else if (block instanceof IMachineBlock) {
                        t.limited.add(new SimplePredicate(block));
                        block = casing;
                    }
                    t.common.add(new SimplePredicate(block));
                    p.blockMatches[z][y][x] = t;
                }
            }
        }
        return p;
    }

    /** Stand-in: every non-controller cell passes at its world position around the controller. */
    public boolean matches(Level level, BlockPos controller, Direction facing) {
        MultiblockState state = new MultiblockState(level, controller);
        for (int c = 0; c < fingerLength; c++) {
            for (int b = 0; b < thumbLength; b++) {
                for (int a = 0; a < palmLength; a++) {
                    TraceabilityPredicate t = blockMatches[c][b][a];
                    if (t == null || t.isController) continue;
                    BlockPos pos = controller
                            .relative(structureDir[0].getActualFacing(facing), a - centerOffset[0])
                            .relative(structureDir[1].getActualFacing(facing), b - centerOffset[1])
                            .relative(structureDir[2].getActualFacing(facing), c - centerOffset[4]);
                    // This stub checks only which block sits in each cell and ignores
                    // aisleRepetitions and limited counts, while GTM's pattern check also repeats
                    // aisles and counts limited predicates against their minimum and maximum.
                    if (!state.update(pos, t) || !t.test(state)) return false;
                }
            }
        }
        return true;
    }
}
