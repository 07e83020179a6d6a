// Stand-in for Minecraft's block entity.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected final BlockPos worldPosition;
    @Nullable protected Level level;

    /**
     * Type and state are dropped here; Minecraft keeps both.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.worldPosition = pos.immutable();
    }
    public BlockPos getBlockPos() { return worldPosition; }
    @Nullable public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
}
