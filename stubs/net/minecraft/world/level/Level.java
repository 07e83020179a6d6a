// Stand-in for Minecraft's level: chunked block storage with block entities.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    private final Map<Long, LevelChunk> chunks;
    private final ChunkSource chunkSource = new ChunkSource() {
        @Override public LevelChunk getChunkNow(int x, int z) { return chunks.get(ChunkPos.asLong(x, z)); }
    };
    protected Level(boolean isClientSide) { this(isClientSide, null); }

    /** Stand-in: a level that reads and writes the blocks of `shared` (the client's view of the server world). */
    protected Level(boolean isClientSide, @Nullable Level shared) {
        this.isClientSide = isClientSide;
        this.chunks = shared == null ? new HashMap<>() : shared.chunks;
    }
    private long gameTime;
    public long getGameTime() { return gameTime; }
    /** Stand-in: the host moves the time on once per tick. */
    public void tickTime() { gameTime++; }
    public ChunkSource getChunkSource() { return chunkSource; }
    public LevelChunk getChunk(int x, int z) { return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z))); }
    /**
     * Every level here is the overworld, with a fixed -64 to 320 height range; Minecraft takes
     * both from the dimension.
     */
    public ResourceKey<Level> dimension() { return OVERWORLD; }
    /**
     * Empty here; in Minecraft a level reaches its registries through this.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    private boolean outside(BlockPos p) { return p.getY() < getMinBuildHeight() || p.getY() >= getMaxBuildHeight(); }
    @Nullable private LevelChunk loaded(BlockPos p) { return outside(p) ? null : chunkSource.getChunkNow(p.getX() >> 4, p.getZ() >> 4); }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk c = loaded(pos);
        return c == null ? Blocks.AIR.defaultBlockState() : c.getBlockState(pos);
    }

    /**
     * The flags are ignored: no neighbour updates, block callbacks or client syncing happen,
     * unlike Minecraft.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (outside(pos)) return false;
        LevelChunk c = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = c.setBlockState(pos, state, false);
        if (old == null) return false;
        BlockPos key = pos.immutable();
        Map<BlockPos, BlockEntity> entities = c.getBlockEntities();
        if (old.getBlock() != state.getBlock()) entities.remove(key);
        // Only the server creates block entities, as in the game.
        if (!isClientSide && state.getBlock() instanceof EntityBlock eb && !entities.containsKey(key)) {
            BlockEntity be = eb.newBlockEntity(key, state);
            if (be != null) { be.setLevel(this); entities.put(key, be); }
        }
        return true;
    }

    @Nullable public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk c = loaded(pos);
        return c == null ? null : c.getBlockEntities().get(pos);
    }

    /** One above the highest non-air block of the column, or the bottom when there is none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk c = chunkSource.getChunkNow(x >> 4, z >> 4);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; c != null && y >= getMinBuildHeight(); y--) {
            if (!c.getBlockState(p.set(x, y, z)).isAir()) return y + 1;
        }
        return getMinBuildHeight();
    }
}
