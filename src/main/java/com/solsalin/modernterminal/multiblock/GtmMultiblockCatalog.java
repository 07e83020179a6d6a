/*
 * Builds, on first request, a catalog of the gtceu mod's multiblock machines by reaching its
 * machine registry only through reflection, so no gtceu type is referenced at compile time. getAll
 * runs extractAll once, which turns the registry into an id-to-definition map via asIdMap and
 * passes each entry to extractOne. extractOne takes the first matching shape's 3D grid, finds the
 * controller cell, re-keys every non-air cell relative to it and asks resolveTier for a tier from
 * getTier or the FIXED_TIERS table. The result is held in a volatile cache filled under a class
 * lock, and getGroups buckets it by tier for the UI.
 */
package com.solsalin.modernterminal.multiblock;

import com.solsalin.modernterminal.ModernTerminalMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

/**
 * GTM(gtceu) 多方块目录提取器。
 *
 * 通过反射读取 {@code GTRegistries.MACHINES} 注册表拿到全部机器定义,
 * 再把每个多方块定义的首个匹配形状({@code getBlocks()} 返回的 3D 格子)转成
 * 方块状态字典 {@code (BlockPos 控制器系局部坐标 -> BlockState)}。
 *
 * 格子元素类型不好直接引用, 只通过反射调用其 {@code getBlockState()}。
 *
 * 控制器定位: 形状里 IMachineBlock 实例、{@code getDefinition() == def} 的格子。
 *
 * GTM 未加载时返回空目录。
 */
public final class GtmMultiblockCatalog {

    /**
     * When this mod id is not loaded, getAll skips reflection entirely and caches an empty map.
     */
    private static final String GTM_MOD_ID = "gtceu";

    /**
     * These names are resolved with Class.forName only during extraction; if the registry class
     * cannot be found, extractAll logs an error and the catalog stays empty.
     */
    private static final String CLS_GT_REGISTRIES = "com.gregtechceu.gtceu.api.registry.GTRegistries";
    private static final String CLS_IMACHINE_BLOCK = "com.gregtechceu.gtceu.api.block.IMachineBlock";

    private GtmMultiblockCatalog() {}

    public static boolean isGtmLoaded() {
        return ModList.get().isLoaded(GTM_MOD_ID);
    }

    // ---- 产出 ----

    /** 一次性提取所有 GTM 多方块；按注册表顺序。GTM 缺失返回空。结果缓存。 */
    public static Map<String, MultiblockShapeData> getAll() {
        // Double-checked locking: the volatile read lets later callers skip the lock, and the
        // re-check inside the lock keeps extraction to one run when threads race. An empty result
        // is cached too, so a failed extraction is not retried.
        Map<String, MultiblockShapeData> local = cache;
        if (local != null) return local;
        synchronized (GtmMultiblockCatalog.class) {
            if (cache == null) {
                cache = isGtmLoaded()
                        ? Collections.unmodifiableMap(extractAll())
                        : Collections.emptyMap();
            }
            return cache;
        }
    }

    /** 按档位分组(供 UI 用; 档位 ULV..UHV, 其余归 "其他")。 */
    public static List<TierGroup> getGroups() {
        Map<String, MultiblockShapeData> all = getAll();
        Map<Integer, List<MultiblockShapeData>> byTier = new LinkedHashMap<>();
        for (MultiblockShapeData data : all.values()) {
            // Tiers 0 to 9 keep their own bucket; negatives, values above 9 and the 99 from
            // resolveTier all go to TIER_OTHER, whose label() yields "?".
            byTier.computeIfAbsent(data.tier >= 0 && data.tier <= 9 ? data.tier : TIER_OTHER, k -> new ArrayList<>()).add(data);
        }
        List<TierGroup> groups = new ArrayList<>();
        // Tiers 0 to 9 match the names in tierName; groups come out in rising tier order no matter
        // the registry order. Any other tier value lands in the TIER_OTHER group.
        for (int t = 0; t <= 9; t++) {
            List<MultiblockShapeData> list = byTier.get(t);
            if (list != null && !list.isEmpty()) {
                groups.add(new TierGroup(t, list));
            }
        }
        // The catch-all group is appended after every numbered tier, so it always comes last.
        List<MultiblockShapeData> other = byTier.get(TIER_OTHER);
        if (other != null && !other.isEmpty()) {
            groups.add(new TierGroup(TIER_OTHER, other));
        }
        return groups;
    }

    // ---- 档位与回退表 ----

    public static final int TIER_OTHER = 99;

    /** 回退档位表 —— 仅在 getTier 不可用或不大于 0 时使用。 */
    private static final Map<String, Integer> FIXED_TIERS = buildFixedTiers();

    /**
     * Example: tierName(6) gives "LuV", while -1, 10 or TIER_OTHER (99) give "?".
     */
    public static String tierName(int tier) {
        String[] names = {"ULV", "LV", "MV", "HV", "EV", "IV", "LuV", "ZPM", "UV", "UHV"};
        return (tier >= 0 && tier < names.length) ? names[tier] : "?";
    }

    // ---- 内部 ----

    private static volatile Map<String, MultiblockShapeData> cache = null;

    /**
     * The outer try covers the reflective lookup of MACHINES, so a failure there leaves an empty
     * map. The inner try isolates each definition, so one bad entry only logs a warning and the
     * rest are still extracted.
     */
    private static Map<String, MultiblockShapeData> extractAll() {
        LinkedHashMap<String, MultiblockShapeData> out = new LinkedHashMap<>();
        try {
            Class<?> registries = Class.forName(CLS_GT_REGISTRIES);
            Field machinesField = registries.getField("MACHINES");
            // MACHINES is a static field, hence the null receiver.
            Object machines = machinesField.get(null);

            Map<Object, Object> defs = asIdMap(machines);
            ModernTerminalMod.LOGGER.info("[GT-MB] 开始提取 GTM 多方块目录, 机器总数={}", defs.size());

            for (Map.Entry<Object, Object> e : defs.entrySet()) {
                // The key's string form, such as "ns:path", becomes the catalog key and later
                // feeds the language key and the tier lookup.
                String id = e.getKey().toString();
                try {
                    MultiblockShapeData data = extractOne(id, e.getValue());
                    // extractOne returns null for ordinary machines and unusable shapes, which are
                    // dropped without a log here.
                    if (data != null) {
                        out.put(id, data);
                    }
                } catch (Throwable t) {
                    ModernTerminalMod.LOGGER.warn("[GT-MB] 提取失败, 跳过: {} ({})", id, t.toString());
                }
            }
            ModernTerminalMod.LOGGER.info("[GT-MB] 提取完成: 多方块 {} 个 (机器总数 {})", out.size(), defs.size());
        } catch (Throwable t) {
            ModernTerminalMod.LOGGER.error("[GT-MB] GTM 注册表反射失败, 目录为空", t);
        }
        return out;
    }

    /**
     * 把 MACHINES 转成 id -> definition 可变映射。
     * 优先调用 {@code registry()} 取底层映射; 没有该方法时, 若 MACHINES 可迭代,
     * 则按每个定义的 {@code getId()} 建映射。
     */
    private static Map<Object, Object> asIdMap(Object machines) throws Exception {
        // A fresh LinkedHashMap keeps the source's iteration order. If MACHINES has no registry()
        // method and is not Iterable, the map stays empty and the catalog ends up empty.
        LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
        try {
            Method registry = machines.getClass().getMethod("registry");
            @SuppressWarnings("unchecked")
            Map<Object, Object> direct = (Map<Object, Object>) registry.invoke(machines);
            map.putAll(direct);
            return map;
        } catch (NoSuchMethodException ignore) {
            // 无 registry(): 可迭代时按 getId() 建映射
            if (machines instanceof Iterable<?> it) {
                for (Object def : it) {
                    Method getId = def.getClass().getMethod("getId");
                    // Exceptions from getId propagate to extractAll's outer catch. A repeated id
                    // overwrites the earlier definition.
                    map.put(getId.invoke(def), def);
                }
            }
            return map;
        }
    }

    /** 对单个 definition 判多方块、取搜索形状、建方块字典。 */
    private static MultiblockShapeData extractOne(String id, Object def) throws Exception {
        // 是否多方块: 不是就 null
        Method getMatchingShapes;
        try {
            // Having a getMatchingShapes method is the sole test for a multiblock.
            getMatchingShapes = def.getClass().getMethod("getMatchingShapes");
        } catch (NoSuchMethodException notMultiblock) {
            return null; // 普通机器
        }

        @SuppressWarnings("unchecked")
        List<Object> shapes = (List<Object>) getMatchingShapes.invoke(def);
        if (shapes == null || shapes.isEmpty()) {
            return null;
        }
        // Only the first shape is used; any alternative shapes are ignored.
        Object shapeInfo = shapes.get(0);
        Object blocks3d = shapeInfo.getClass().getMethod("getBlocks").invoke(shapeInfo);
        // The grid is read as [x][y][z]. Any other return type skips the machine, and null rows
        // are skipped in both passes below.
        if (!(blocks3d instanceof Object[][][] blocks)) {
            return null; // 3D 形状解构不了
        }

        // If this class is missing, the exception reaches extractAll's per-entry catch and the
        // machine is skipped with a warning.
        Class<?> imachineBlock = Class.forName(CLS_IMACHINE_BLOCK);
        Method getDefinition = imachineBlock.getMethod("getDefinition");

        // 控制器定位: 形状里 IMachineBlock 实例、getDefinition()==def 的格子
        BlockPos controllerPos = null;
        // getBlockState is looked up once, on the first non-null cell's class, and reused for
        // every later cell.
        Method getBlockState = null;
        outer:
        for (int x = 0; x < blocks.length; x++) {
            if (blocks[x] == null) continue;
            for (int y = 0; y < blocks[x].length; y++) {
                if (blocks[x][y] == null) continue;
                for (int z = 0; z < blocks[x][y].length; z++) {
                    Object cell = blocks[x][y][z];
                    if (cell == null) continue;
                    if (getBlockState == null) {
                        getBlockState = cell.getClass().getMethod("getBlockState");
                    }
                    BlockState st = (BlockState) getBlockState.invoke(cell);
                    if (st == null) continue;
                    Block block = st.getBlock();
                    // IMachineBlock 实例, 且 getDefinition() 返回的就是当前这个 definition
                    if (imachineBlock.isInstance(block)
                            && getDefinition.invoke(block) == def) {
                        // The first match in x, then y, then z order wins.
                        controllerPos = new BlockPos(x, y, z);
                        break outer;
                    }
                }
            }
        }

        // A null getBlockState means the grid held no non-null cells at all.
        if (controllerPos == null || getBlockState == null) {
            ModernTerminalMod.LOGGER.warn("[GT-MB] {} 形状里找不到控制器格, 跳过", id);
            return null;
        }

        // 建 (BlockPos 控制器局部坐标 -> BlockState), 同时记仓
        LinkedHashMap<BlockPos, BlockState> localBlocks = new LinkedHashMap<>();
        Set<BlockPos> hatchLocals = new LinkedHashSet<>();
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        for (int x = 0; x < blocks.length; x++) {
            if (blocks[x] == null) continue;
            for (int y = 0; y < blocks[x].length; y++) {
                if (blocks[x][y] == null) continue;
                for (int z = 0; z < blocks[x][y].length; z++) {
                    Object cell = blocks[x][y][z];
                    if (cell == null) continue;
                    BlockState st = (BlockState) getBlockState.invoke(cell);
                    if (st == null || st.isAir()) {
                        // 空格 / 空气不计入
                        continue;
                    }
                    BlockPos gridPos = new BlockPos(x, y, z);
                    // The controller becomes the origin. Example: with the controller at grid
                    // (2,0,1), a cell at (0,0,0) becomes local (-2,0,-1).
                    BlockPos local = gridPos.subtract(controllerPos);
                    // The bounds cover only non-air cells, in controller-local coordinates, and
                    // become the min and max corners of the result.
                    minX = Math.min(minX, local.getX());
                    maxX = Math.max(maxX, local.getX());
                    minY = Math.min(minY, local.getY());
                    maxY = Math.max(maxY, local.getY());
                    minZ = Math.min(minZ, local.getZ());
                    maxZ = Math.max(maxZ, local.getZ());
                    localBlocks.put(local, st);
                    // 仓标记: 除控制器自身外的 IMachineBlock 格
                    if (!local.equals(BlockPos.ZERO) && imachineBlock.isInstance(st.getBlock())) {
                        hatchLocals.add(local);
                    }
                }
            }
        }

        if (localBlocks.isEmpty() || minX == Integer.MAX_VALUE) {
            return null;
        }
        // 由 id 拼语言键
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // Example: "gtceu:electric_blast_furnace" gives "block.gtceu.electric_blast_furnace". If
        // parsing fails, the namespace falls back to "gtceu" and the whole id is used as the path.
        String langKey = "block." + (rl != null ? rl.getNamespace() : "gtceu") + "." + (rl != null ? rl.getPath() : id);
        return new MultiblockShapeData(
                id, langKey, localBlocks, hatchLocals,
                new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ),
                resolveTier(id, def));
    }

    /**
     * 档位获取: 反射 getTier() -> 回退 FIXED_TIERS -> 99(其他)。
     * id 是 "ns:path" 时用 path 查回退表。
     */
    private static int resolveTier(String id, Object def) {
        try {
            Method getTier = def.getClass().getMethod("getTier");
            // The cast unboxes the result; a non-Integer return lands in the Throwable catch and
            // is logged. A tier of 0 or below falls through to the table, so tier 0 can only come
            // from FIXED_TIERS.
            int tier = (Integer) getTier.invoke(def);
            if (tier > 0) {
                return tier;
            }
        } catch (NoSuchMethodException ignore) {
            // 无 getTier, 走回退表
        } catch (Throwable t) {
            ModernTerminalMod.LOGGER.warn("[GT-MB] {} getTier 反射失败: {}", id, t.toString());
        }
        // Example: "gtceu:cracker" gives "cracker", which maps to 3; a path missing from the table
        // gives 99.
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return FIXED_TIERS.getOrDefault(path, TIER_OTHER);
    }

    /**
     * Keys are bare paths without a namespace, and values run only from 0 to 7. The map is built
     * once, when the class is initialized.
     */
    private static Map<String, Integer> buildFixedTiers() {
        Map<String, Integer> m = new LinkedHashMap<>();
        // 蒸汽/石质 等原始阶段
        for (String p : new String[]{"coke_oven", "primitive_blast_furnace", "charcoal_pile_igniter",
                "steam_oven", "steam_grinder", "steam_alloy_smelter", "primitive_pump",
                "wood_multiblock_tank"}) {
            // The zero entries matter because a getTier result of 0 is not trusted and falls
            // through to this table.
            m.put(p, 0);
        }
        m.put("electric_blast_furnace", 1);
        m.put("bronze_large_boiler", 1);
        m.put("steam_large_boiler", 1);
        m.put("pyrolyse_oven", 2);
        m.put("steel_large_boiler", 2);
        for (String p : new String[]{"large_chemical_reactor", "implosion_compressor", "cracker",
                "distillation_tower", "vacuum_freezer", "cleanroom", "large_packer", "multi_smelter",
                "titanium_large_boiler", "combustion_engine", "large_combustion_engine"}) {
            m.put(p, 3);
        }
        m.put("assembly_line", 5);
        m.put("alloy_blast_smelter", 5);
        for (String p : new String[]{"large_maceration_tower", "large_chemical_bath",
                "large_centrifuge", "large_mixer", "large_electrolyzer", "large_electromagnet",
                "large_assembler", "large_circuit_assembler", "large_arc_smelter",
                "large_engraving_laser", "large_sifting_funnel", "large_autoclave",
                "large_material_press", "large_brewer", "large_cutter", "large_distillery",
                "large_extractor", "large_extruder", "large_solidifier", "large_wiremill"}) {
            m.put(p, 5);
        }
        m.put("active_transformer", 6);
        m.put("power_substation", 6);
        m.put("research_station", 6);
        m.put("data_bank", 6);
        m.put("network_switch", 6);
        m.put("high_performance_computation_array", 6);
        m.put("tungstensteel_large_boiler", 6);
        m.put("rotary_hearth_furnace", 7);
        m.put("mega_vacuum_freezer", 7);
        return m;
    }

    // ---- UI 用分组记录 ----

    /** 一个档位分组。 */
    public record TierGroup(int tier, List<MultiblockShapeData> items) {
        /**
         * label() maps the tier through tierName, so the TIER_OTHER group is labelled "?".
         */
        public String label() { return tierName(tier); }
    }

    /** 按 id 排序用的 comparator。 */
    public static Comparator<MultiblockShapeData> byId() {
        // Compares ids by natural String order; within a group, getGroups itself keeps registry
        // order.
        return Comparator.comparing(d -> d.id);
    }
}
