/*
 * Runs area ore scans for players in throttled batches, one queued task per player. A client
 * request is handled on the game thread through the payload context. It reads the prospecting
 * radius from slot 1 of the held terminal and stores a Task that replaces any earlier one. Each
 * post server tick walks the square of chunks around the player's chunk, a few chunks per task,
 * and sends one packet per chunk. Each packet lists the ore blocks found in every column of that
 * chunk. A task is dropped once all its chunks have been sent or once its player is gone.
 */
package com.solsalin.modernterminal.prospect;

import com.solsalin.modernterminal.device.BatteryHelper;
import com.solsalin.modernterminal.device.TerminalDeviceHandler;
import com.solsalin.modernterminal.gtm.GtmOreKey;
import com.solsalin.modernterminal.network.TerminalPayloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ProspectScanManager {

    /** 矿石 tag：通用 c:ores 标记 */
    public static final TagKey<Block> ORE_TAG = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores"));

    /** 服务端每 tick 处理的区块数(限流,摊平扫描耗时) */
    private static final int CHUNKS_PER_TICK = 2;

    /**
     * Pending scans keyed by player UUID, so each player has at most one active task and a new
     * request overwrites the old one mid-scan.
     */
    private static final Map<UUID, Task> TASKS = new ConcurrentHashMap<>();

    private ProspectScanManager() {}

    public static void init() {
        NeoForge.EVENT_BUS.addListener(ProspectScanManager::onServerTick);
    }

    /** C2S 接收(主线程): 只扫玩家所在区块周围, 范围不超过手持终端所装探矿器的半径; 没有探矿器不扫。 */
    public static void onRequest(TerminalPayloads.ProspectRequestC2S payload, IPayloadContext ctx) {
        // The request is handled inside enqueueWork so the player, the held item and the level are
        // read on the game thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            InteractionHand hand = TerminalPayloads.terminalHand(sp);
            // The scan range comes only from the item in slot 1 of the held terminal; with no
            // terminal hand the reach is 0 and the request is ignored.
            int reach = hand == null ? 0
                    : BatteryHelper.prospectRadius(TerminalDeviceHandler.readSlotFrom(sp.getItemInHand(hand), 1, null));
            if (reach <= 0) return;
            // The client's radius is capped by the device reach and raised to at least 2. For
            // example, reach 4 with a requested 10 gives 4, and a requested 1 gives 2.
            int radius = Math.max(2, Math.min(reach, payload.radius()));
            // 新扫描覆盖该玩家的旧进度
            TASKS.put(sp.getUUID(), new Task(sp, payload.scanId(), sp.serverLevel(),
                    sp.chunkPosition().x, sp.chunkPosition().z, radius));
        });
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        if (TASKS.isEmpty()) return;
        Iterator<Map.Entry<UUID, Task>> it = TASKS.entrySet().iterator();
        while (it.hasNext()) {
            Task t = it.next().getValue();
            // Players who have logged out or been removed are dropped here, so no packet goes to a
            // dead connection.
            if (t.player.isRemoved() || t.player.connection == null) {
                it.remove();
                continue;
            }
            int sentThisTick = 0;
            // At most CHUNKS_PER_TICK chunks are scanned and sent for each task per tick, which
            // spreads a large square over many ticks.
            while (sentThisTick < CHUNKS_PER_TICK && t.next < t.total) {
                int idx = t.next++;
                // The flat index runs row by row over the side × side square. With radius 2 (side
                // 3) around chunk (10, 10), idx 5 gives dx 2 and dz 1, which is chunk (11, 10).
                int dx = idx % t.side;
                int dz = idx / t.side;
                int chunkX = t.centerX - (t.radius - 1) + dx;
                int chunkZ = t.centerZ - (t.radius - 1) + dz;
                PacketDistributor.sendToPlayer(t.player, scanChunk(t, chunkX, chunkZ));
                sentThisTick++;
            }
            if (t.next >= t.total) it.remove();
        }
    }

    /** 扫描单个区块的矿石列 */
    private static TerminalPayloads.ProspectChunkS2C scanChunk(Task t, int chunkX, int chunkZ) {
        List<TerminalPayloads.OreColumn> columns = new ArrayList<>();
        // getChunkNow does not load chunks. An unloaded chunk still gets a reply packet, but its
        // column list is empty.
        LevelChunk chunk = t.level.getChunkSource().getChunkNow(chunkX, chunkZ);
        if (chunk == null) {
            return new TerminalPayloads.ProspectChunkS2C(t.scanId, chunkX, chunkZ, columns);
        }
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        int minY = chunk.getMinBuildHeight();
        int maxY = chunk.getMaxBuildHeight() - 1;
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                // 该列的矿石统计（顺便记下每种矿石首个方块 id 作图标）
                LinkedHashMap<String, int[]> counts = new LinkedHashMap<>();
                Map<String, String> repr = new HashMap<>();
                for (int y = maxY; y >= minY; y--) {
                    mpos.set(lx, y, lz);
                    BlockState state = chunk.getBlockState(mpos);
                    if (state.is(ORE_TAG)) {
                        // 按矿石键归并计数
                        String key = GtmOreKey.keyFor(state);
                        int[] c = counts.computeIfAbsent(key, k -> new int[]{0});
                        c[0]++;
                        // The recorded block id is the topmost block found for that ore key, even
                        // when several block types share the key.
                        repr.putIfAbsent(key, BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                    }
                }
                // Columns with no ore are left out of the packet, so the client only receives
                // columns that have hits.
                if (counts.isEmpty()) continue;
                List<TerminalPayloads.OreHit> hits = new ArrayList<>(counts.size());
                for (Map.Entry<String, int[]> e : counts.entrySet()) {
                    hits.add(new TerminalPayloads.OreHit(e.getKey(), e.getValue()[0], repr.get(e.getKey())));
                }
                // Columns are addressed by lx * 16 + lz, so local x 3 and z 5 become 53; this
                // keeps them in the 0–255 range.
                columns.add(new TerminalPayloads.OreColumn(lx * 16 + lz, hits));
            }
        }
        return new TerminalPayloads.ProspectChunkS2C(t.scanId, chunkX, chunkZ, columns);
    }

    /** 单个玩家的扫描任务 */
    private static final class Task {
        final ServerPlayer player;
        final int scanId;
        final ServerLevel level;
        final int centerX;
        final int centerZ;
        final int radius;
        final int side;
        final int total;
        /**
         * Cursor into the flat chunk index; it is only read and advanced on the server tick.
         */
        int next;

        Task(ServerPlayer player, int scanId, ServerLevel level, int cx, int cz, int radius) {
            this.player = player;
            this.scanId = scanId;
            this.level = level;
            this.centerX = cx;
            this.centerZ = cz;
            this.radius = radius;
            // The square spans radius - 1 chunks on each side of the centre. Radius 3 gives side 5
            // and 25 chunks.
            this.side = radius * 2 - 1;
            this.total = side * side;
            this.next = 0;
        }
    }
}
