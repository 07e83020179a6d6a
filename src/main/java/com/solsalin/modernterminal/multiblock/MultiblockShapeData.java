/*
 * Holds an immutable snapshot of one multiblock's blocks in local coordinates, its inclusive
 * bounding box and the positions that are hatches. It derives per-block counts and sample states
 * from that snapshot. Both derivations walk localBlocks in insertion order, key each cell by its
 * block registry id, and can leave out hatch positions.
 */
package com.solsalin.modernterminal.multiblock;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Static shape data for one multiblock machine in local coords.
 */
public final class MultiblockShapeData {

    /** GTM multiblock machine id */
    public final String id;
    /** i18n key */
    public final String langKey;
    /**
     * Read-only copy made in the constructor that keeps the caller's iteration order; later
     * changes to the caller's map do not show here.
     */
    public final Map<BlockPos, BlockState> localBlocks;   // local position → block state
    public final BlockPos bboxMin;  // inclusive
    public final BlockPos bboxMax;  // inclusive
    /**
     * Never null: a null argument becomes an empty set.
     */
    public final Set<BlockPos> hatchLocals;
    /** machine tier */
    public final int tier;

    public MultiblockShapeData(String id, String langKey,
                               Map<BlockPos, BlockState> localBlocks,
                               Set<BlockPos> hatchLocals,
                               BlockPos bboxMin, BlockPos bboxMax, int tier) {
        this.id = id;
        this.langKey = langKey;
        this.localBlocks = Collections.unmodifiableMap(new LinkedHashMap<>(localBlocks));
        this.hatchLocals = hatchLocals == null ? Set.of()
                : Collections.unmodifiableSet(new LinkedHashSet<>(hatchLocals));
        this.bboxMin = bboxMin;
        this.bboxMax = bboxMax;
        this.tier = tier;
    }

    /**
     * Bounds are inclusive, so min x 0 and max x 2 give width 3.
     */
    public int width()  { return bboxMax.getX() - bboxMin.getX() + 1; }
    public int height() { return bboxMax.getY() - bboxMin.getY() + 1; }
    public int length() { return bboxMax.getZ() - bboxMin.getZ() + 1; }

    /** Block id → number of cells. */
    public Map<String, Integer> materialCounts() {
        return materialCounts(true);
    }

    /** 按需求计数: includeHatches=false 时剔除 hatch 位. */
    public Map<String, Integer> materialCounts(boolean includeHatches) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockState> e : localBlocks.entrySet()) {
            // Example: two stone cells plus one hatch cell of another block give stone 2 and that
            // block 1, or only stone 2 when hatches are excluded.
            if (!includeHatches && hatchLocals.contains(e.getKey())) continue;
            String blockId = BuiltInRegistries.BLOCK.getKey(e.getValue().getBlock()).toString();
            out.merge(blockId, 1, Integer::sum);
        }
        return out;
    }

    /** 材料 → 代表 blockstate: 每种块取首个 BlockState, 与 materialCounts 同 key. */
    public Map<String, BlockState> representativeStates() {
        return representativeStates(true);
    }

    /** includeHatches=false 剔除 hatch 位. */
    public Map<String, BlockState> representativeStates(boolean includeHatches) {
        Map<String, BlockState> out = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockState> e : localBlocks.entrySet()) {
            if (!includeHatches && hatchLocals.contains(e.getKey())) continue;
            BlockState s = e.getValue();
            String blockId = BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString();
            // putIfAbsent keeps the first state met for each block id, so different states of one
            // block collapse to the earliest one in map order.
            out.putIfAbsent(blockId, s);
        }
        return out;
    }

    /** BlockState → ItemStack */
    public static ItemStack iconForBlock(BlockState state) {
        Block block = state.getBlock();
        return new ItemStack(block.asItem());
    }
}
