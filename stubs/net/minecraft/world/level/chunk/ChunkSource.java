// Stand-in for Minecraft's chunk source: the loaded chunks of a level.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

public abstract class ChunkSource {
    /** Null when nothing has loaded the chunk. */
    @Nullable public abstract LevelChunk getChunkNow(int x, int z);
}
