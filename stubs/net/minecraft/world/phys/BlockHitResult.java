// Stand-in for Minecraft's block hit result.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final boolean miss;
    private final BlockPos blockPos;

    /**
     * Location, direction and inside are dropped; Minecraft's result keeps them.
     */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this(false, blockPos);
    }

    private BlockHitResult(boolean miss, BlockPos blockPos) {
        this.miss = miss;
        this.blockPos = blockPos;
    }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos blockPos) {
        return new BlockHitResult(true, blockPos);
    }
    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
    public BlockPos getBlockPos() { return blockPos; }
}
