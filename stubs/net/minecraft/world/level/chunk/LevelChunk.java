// Stand-in for Minecraft's chunk: block states and block entities of 16x16 columns.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final Map<Long, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    public LevelChunk(Level level, ChunkPos pos) { this.level = level; }
    public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    public int getMaxBuildHeight() { return level.getMaxBuildHeight(); }
    // x and z modulo 16, as in the game: chunk-local and world coordinates both work.
    private static long key(BlockPos p) { return BlockPos.asLong(p.getX() & 15, p.getY(), p.getZ() & 15); }

    public BlockState getBlockState(BlockPos pos) {
        BlockState s = states.get(key(pos));
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /** The previous state, or null when nothing changed. */
    @Nullable public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        // isMoving is ignored and no onPlace or onRemove runs, unlike the game's chunk.
        BlockState old = state.isAir() ? states.remove(key(pos)) : states.put(key(pos), state);
        if (old == null) old = Blocks.AIR.defaultBlockState();
        return old == state ? null : old;
    }

    /** Keyed by world position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
}
