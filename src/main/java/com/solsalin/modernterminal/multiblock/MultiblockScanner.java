/*
 * Reports whether the multiblock controller a server player is looking at has formed. When it has
 * not, it also reports which pattern cells fail their predicates and the block each of those cells
 * expects. Every GTM type is reached through reflection that initReflection resolves once into
 * static fields, in three tiers: identification, orientation and pattern walking. A tier 0 failure
 * disables scanning, while a tier 1 or tier 2 failure only degrades it. scan checks reach and tier
 * 0, identifies the controller, then hands the pattern to scanCore, which maps each local cell
 * through actualOffset to a world position and tests it via testAt. When the facing cannot be
 * read, four horizontal facings are tried and the one with the fewest failures wins.
 */
package com.solsalin.modernterminal.multiblock;

import com.solsalin.modernterminal.ModernTerminalMod;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Per-member coverage scan for the structure camera.
 *
 * All GTM internals are resolved ONCE via reflection (never a compile dep) so
 * the mod loads with zero GTM jar on the classpath. This does NOT use
 * the controller's runtime {@code MultiblockState} cache (no {@code checkPattern}
 * write). Instead it builds its own {@code MultiblockState}
 * and walks the public {@code TraceabilityPredicate.test(state)} per pattern char.
 */
public final class MultiblockScanner {

    /**
     * known is false only in UNKNOWN, meaning nothing could be said about the target. When known
     * is true, missing is empty unless a pattern walk ran and found failing cells, and it holds at
     * most MAX_MISSING entries.
     */
    public record ScanResult(boolean known, boolean formed, String mbId,
                             List<Missing> missing) {
        /**
         * expected is null when no non-air candidate block could be read from the failing cell's
         * predicate.
         */
        public record Missing(BlockPos pos, BlockState expected) {}
        public static final ScanResult UNKNOWN =
                new ScanResult(false, false, "", List.of());
    }

    /**
     * Checked against the mod list before any reflection runs; if it is not loaded, initialization
     * ends at once and every scan returns UNKNOWN.
     */
    private static final String GTM_MOD_ID = "gtceu";
    /**
     * scanCore checks the list size before each cell and adds at most one entry per cell, so the
     * list never grows past this, and once it is reached all four loops stop.
     */
    private static final int MAX_MISSING = 64;   // cap on reported missing cells
    /**
     * Squared and compared with the squared distance from the player to the centre of the target
     * block, so 12 gives a limit of 144.
     */
    private static final double MAX_REACH = 12;  // server-side distance gate

    // ── reflection state (resolved once) ────────────────────────────────
    private static volatile boolean inited = false;
    /**
     * Set only when every identification lookup succeeds; initReflection returns this value to
     * every later caller.
     */
    private static volatile boolean gtAvailable = false;      // Tier0
    /**
     * True when a front-facing getter was found on a candidate class; when false, scan searches
     * four horizontal facings instead.
     */
    private static volatile boolean orientCapable = false;    // Tier1
    /**
     * True only after every pattern, state, predicate, direction and update lookup succeeded;
     * without it scan reports the formed flag with an empty missing list.
     */
    private static volatile boolean patternCapable = false;   // Tier2

    /**
     * Tier 0 handles: the block-entity type and controller interface serve as instanceof filters,
     * and the rest read the formed flag and definition id.
     */
    private static Class<?> clsMachineBE;
    private static Method mGetMetaMachine;
    private static Class<?> clsController;
    private static Method mIsFormed;
    private static Method mGetDefinition;      // MetaMachine.getDefinition()
    private static Method mGetDefId;           // MetaMachineDefinition#getId()
    /**
     * Tier 1 getters found by cascaded; any of them may stay null, and runtimeOrStatic then looks
     * the method up on the machine's own class.
     */
    private static Method mFrontFacing;        // Tier1
    private static Method mUpwardsFacing;      // Tier1
    private static Method mIsFlipped;          // Tier1
    // Tier2 reflection
    private static Method mGetPattern;
    /**
     * Read on every walk: blockMatches is indexed [aisle][row][column], element 0 of each
     * aisleRepetitions entry bounds the repeats of that aisle, and centerOffset elements 0, 1 and
     * 4, negated, give the starting x, y and z.
     */
    private static Field fBlockMatches, fAisleReps, fStructureDir, fCenterOffset,
            fFinger, fThumb, fPalm;
    /**
     * One fresh state per walk is built from this constructor with the level and controller
     * position.
     */
    private static Constructor<?> cState;
    /**
     * Selects the branch in testAt; it stays -1 only when tier 2 fails, and then scanCore is never
     * reached.
     */
    private static int updateMode = -1;        // which MultiblockState.update overload
    private static Method mUpdate, mTest;
    private static Field fIsController, fCommon, fLimited;
    // RelativeDirection → actual facing: getActualFacing or getActualDirection.
    private static Method mActualFacing;
    // SimplePredicate candidates: field holds Supplier<BlockInfo[]> → [0].getBlockState() is the expected block.
    private static Field fCandidates;
    private static Method mGetBlockState;

    private MultiblockScanner() {}

    /** Scans the controller at target for the server player. Returns UNKNOWN if GTM is absent,
     *  the target is out of reach, not a multiblock controller, or the scan fails. */
    public static ScanResult scan(ServerPlayer player, BlockPos target) {
        if (player == null || target == null) return ScanResult.UNKNOWN;
        ServerLevel level = player.serverLevel();
        // server-side distance gate
        if (player.distanceToSqr(target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5)
                > MAX_REACH * MAX_REACH) return ScanResult.UNKNOWN;
        // Reach is checked before reflection, so an out-of-range request never triggers
        // initialization.
        if (!initReflection()) return ScanResult.UNKNOWN; // Tier0 abort

        try {
            // Two instanceof gates: the block entity must hold a machine, and that machine must be
            // a multiblock controller; otherwise nothing is known.
            Object be = level.getBlockEntity(target);
            if (be == null || !clsMachineBE.isInstance(be)) return ScanResult.UNKNOWN;
            Object machine = mGetMetaMachine.invoke(be);
            if (machine == null || !clsController.isInstance(machine)) return ScanResult.UNKNOWN;

            String mbId = defId(machine);
            boolean formed = (Boolean) mIsFormed.invoke(machine);
            // A formed structure needs no walk, and without tier 2 no walk is possible; both cases
            // report only the formed flag and id.
            if (formed || !patternCapable) {
                // formed 已由 Tier0 报出.
                return new ScanResult(true, formed, mbId, List.of());
            }

            // ── formed=false 但 Tier2 反射可用 → 逐格求值 predicate ──
            Object pattern = invoke(machine, mGetPattern, "getPattern");
            if (pattern == null) return new ScanResult(true, formed, mbId, List.of());

            // facing is also null when the getter exists but returns something other than a
            // Direction, which sends the scan into the four-way search below.
            Direction facing = orientCapable ? frontFacing(machine) : null;
            List<ScanResult.Missing> missing;
            if (facing != null) {
                Direction upwards = upwardsFacing(machine);
                boolean flipped = isFlipped(machine);
                missing = scanCore(level, target, pattern, facing, upwards, flipped);
            } else {
                // ── orient 挂 → 枚举 4 水平朝向, 取缺失最少 ──
                missing = null;
                // Each attempt uses UP and no flip. Only a strictly smaller list replaces the
                // best, so on a tie the earlier direction in this order wins, and an empty list
                // ends the search. Example: sizes 5, 5, 0 keep SOUTH, then take WEST and stop.
                for (Direction dir : new Direction[]{Direction.SOUTH, Direction.NORTH, Direction.WEST, Direction.EAST}) {
                    List<ScanResult.Missing> attempt = scanCore(level, target, pattern, dir, Direction.UP, false);
                    if (missing == null || attempt.size() < missing.size()) {
                        missing = attempt;
                        if (missing.isEmpty()) break;
                    }
                }
            }
            // Logs only the count and first position; facing is null here whenever the four-way
            // search was used.
            if (!missing.isEmpty()) {
                ModernTerminalMod.LOGGER.info("[MB-SCAN] {} facing={} \u7f3a\u5931 {}: first={}",
                    mbId, facing, missing.size(),
                    missing.get(0).pos().toShortString());
            }
            return new ScanResult(true, formed && missing.isEmpty(), mbId, missing);
        } catch (Throwable t) {
            ModernTerminalMod.LOGGER.warn("[MB-SCAN] \u626b\u63cf\u5931\u8d25: {}", target, t);
            return ScanResult.UNKNOWN;
        }
    }

    /** 跑 pattern 逐格遍历核心: 给定 facing/upwards/flipped, 返回缺失格列表. */
    private static List<ScanResult.Missing> scanCore(Level level, BlockPos centerPos,
                                             Object pattern, Direction facing,
                                             Direction upwards, boolean flipped)
            throws Throwable {
        // All geometry comes from private pattern fields: finger counts aisles along z, thumb
        // counts rows along y and palm counts columns along x, matching how z, y and x advance
        // below.
        Object[][][] matches = (Object[][][]) fBlockMatches.get(pattern);
        int[][] reps = (int[][]) fAisleReps.get(pattern);
        Object[] structureDir = (Object[]) fStructureDir.get(pattern);   // DIRS
        int[] center = (int[]) fCenterOffset.get(pattern);
        int finger = fFinger.getInt(pattern), thumb = fThumb.getInt(pattern), palm = fPalm.getInt(pattern);

        // A single state is reused for every cell; testAt moves it to each position before the
        // predicate runs.
        Object state = cState.newInstance(level, centerPos);
        List<ScanResult.Missing> missing = new ArrayList<>();
                // z is not reset per aisle, so each repetition of each aisle takes the next z
                // slice. Example: centerOffset[4] = 1 and aisles repeated 1 and 2 times walk z =
                // -1, 0, 1.
                int z = -center[4];
        for (int c = 0; c < finger && missing.size() < MAX_MISSING; c++) {
            for (int r = 0; r < reps[c][0] && missing.size() < MAX_MISSING; r++) {
                // y and x restart for every aisle repetition, so the row and column indices held
                // in centerOffset land on local 0.
                int y = -center[1];
                for (int b = 0; b < thumb && missing.size() < MAX_MISSING; b++) {
                    int x = -center[0];
                    for (int a = 0; a < palm && missing.size() < MAX_MISSING; a++) {
                        Object predicate = matches[c][b][a];
                        if (predicate == null) { x++; continue; }               // 空槽 = 不检查
                        // Cells flagged isController are neither tested nor reported, but x still
                        // advances so later columns keep their offsets.
                        if (fIsController.getBoolean(predicate)) { x++; continue; }
                        // 反射还原 BlockWorldState.getPos() 的 actualOffset.
                        BlockPos pos = actualOffset(x, y, z, facing, upwards, flipped, structureDir)
                                .offset(centerPos.getX(), centerPos.getY(), centerPos.getZ());
                        boolean ok;
                        // A predicate that throws counts as a failed cell instead of aborting the
                        // walk.
                        try { ok = testAt(state, pos, predicate); } catch (Throwable t) { ok = false; }
                        if (!ok) missing.add(new ScanResult.Missing(pos.immutable(), expectedOf(predicate)));
                        x++;
                    }
                    y++;
                }
                z++;
            }
        }
        return missing;
    }

    /**
     * Modes 0 and 1 also fail a cell when update returns false; modes 2 and 3 ignore update's
     * result and rely only on test.
     */
    private static boolean testAt(Object state, BlockPos pos, Object predicate) throws Throwable {
        switch (updateMode) {
            case 0: return (Boolean) mUpdate.invoke(state, pos, predicate) && (Boolean) mTest.invoke(predicate, state);
            case 1: return (Boolean) mUpdate.invoke(state, pos.getX(), pos.getY(), pos.getZ(), predicate)
                    && (Boolean) mTest.invoke(predicate, state);
            case 2: mUpdate.invoke(state, pos); return (Boolean) mTest.invoke(predicate, state);
            case 3: mUpdate.invoke(state, pos.getX(), pos.getY(), pos.getZ());
                    return (Boolean) mTest.invoke(predicate, state);
            default: return false;
        }
    }

    /**
     * 还原 {@code BlockWorldState.getPos()}: pattern 局部 (x,y,z) + 控制器朝向
     * → 相对控制器方块的真实偏移.
     * 结果是相对偏移, 调用方 offset(centerPos).
     */
    private static BlockPos actualOffset(int x, int y, int z, Direction facing,
                                         Direction upwards, boolean flipped,
                                         Object[] structureDir) throws Throwable {
        // 三轴分别按实际返回的 Direction 方向落位: UP/DOWN 方向写 y.
        // 反射失败时此方法抛错, 由上层 catch 返回 UNKNOWN.
        int[] c0 = new int[]{ x, y, z };
        // Starts at zero, so any world axis that no pattern axis maps to stays 0.
        int[] c1 = new int[3];
        // Vertical facings take their reference direction from upwards: DOWN uses upwards itself
        // and UP uses its opposite. A second step then turns y into the horizontal axis of
        // upwards.
        if (facing == Direction.UP || facing == Direction.DOWN) {
            Direction of = facing == Direction.DOWN ? upwards : upwards.getOpposite();
            for (int i = 0; i < 3; i++) {
                // Each of the three pattern axes is resolved to a world direction, and its
                // coordinate is copied to that world axis with a sign; if two axes resolve to the
                // same world axis, the later write wins.
                Direction d = (Direction) mActualFacing.invoke(structureDir[i], of);
                switch (d) {
                    case UP: c1[1] = c0[i]; break;
                    case DOWN: c1[1] = -c0[i]; break;
                    case WEST: c1[0] = -c0[i]; break;
                    case EAST: c1[0] = c0[i]; break;
                    case NORTH: c1[2] = -c0[i]; break;
                    case SOUTH: c1[2] = c0[i]; break;
                    default: break;
                }
            }
            // Y-column 接 UP 方向的步长.
            int xOffset = upwards.getStepX();
            int zOffset = upwards.getStepZ();
            if (xOffset == 0) {
                int tmp = c1[2];
                c1[2] = zOffset > 0 ? c1[1] : -c1[1];
                c1[1] = zOffset > 0 ? -tmp : tmp;
            } else {
                int tmp = c1[0];
                c1[0] = xOffset > 0 ? c1[1] : -c1[1];
                c1[1] = xOffset > 0 ? -tmp : tmp;
            }
            // For a flipped vertical structure, upwards along z mirrors x; any other upwards
            // mirrors z.
            if (flipped) {
                if (upwards == Direction.NORTH || upwards == Direction.SOUTH) c1[0] = -c1[0];
                else c1[2] = -c1[2];
            }
        } else {
            for (int i = 0; i < 3; i++) {
                // Horizontal facings resolve the axes against facing directly; upwards then rolls
                // or inverts the result.
                Direction d = (Direction) mActualFacing.invoke(structureDir[i], facing);
                switch (d) {
                    case UP: c1[1] = c0[i]; break;
                    case DOWN: c1[1] = -c0[i]; break;
                    case WEST: c1[0] = -c0[i]; break;
                    case EAST: c1[0] = c0[i]; break;
                    case NORTH: c1[2] = -c0[i]; break;
                    case SOUTH: c1[2] = c0[i]; break;
                    default: break;
                }
            }
            // A sideways upwards rolls the structure about the facing axis using the clockwise
            // neighbour of facing, or that neighbour's opposite for WEST. Example: facing NORTH
            // and upwards EAST give step x 1, so (1,2,3) becomes (-2,1,3).
            if (upwards == Direction.WEST || upwards == Direction.EAST) {
                int xOffset = upwards == Direction.EAST ? facing.getClockWise().getStepX()
                        : facing.getClockWise().getOpposite().getStepX();
                int zOffset = upwards == Direction.EAST ? facing.getClockWise().getStepZ()
                        : facing.getClockWise().getOpposite().getStepZ();
                if (xOffset == 0) {
                    int tmp = c1[2];
                    c1[2] = zOffset > 0 ? -c1[1] : c1[1];
                    c1[1] = zOffset > 0 ? tmp : -tmp;
                } else {
                    int tmp = c1[0];
                    c1[0] = xOffset > 0 ? -c1[1] : c1[1];
                    c1[1] = xOffset > 0 ? tmp : -tmp;
                }
            } else if (upwards == Direction.SOUTH) {
                c1[1] = -c1[1];
                if (facing.getStepX() == 0) c1[0] = -c1[0];
                else c1[2] = -c1[2];
            }
            // The mirrored axis depends on both upwards and facing; with a sideways upwards, y is
            // mirrored instead.
            if (flipped) {
                if (upwards == Direction.NORTH || upwards == Direction.SOUTH) {
                    if (facing == Direction.NORTH || facing == Direction.SOUTH) c1[0] = -c1[0];
                    else c1[2] = -c1[2];
                } else c1[1] = -c1[1];
            }
        }
        // The offset is relative to the controller; scanCore adds the controller position.
        return new BlockPos(c1[0], c1[1], c1[2]);
    }

    /** 候选 SimplePredicate (limited then common) → candidates Supplier[0].getBlockState(). */
    private static BlockState expectedOf(Object predicate) {
        try {
            List<?> limited = (List<?>) fLimited.get(predicate);
            List<?> common = (List<?>) fCommon.get(predicate);
            for (List<?> list : new List[]{limited, common}) {
                if (list == null) continue;
                for (Object sp : list) {
                    Object supplier = fCandidates.get(sp);
                    if (supplier == null) continue;
                    Object[] infos = (Object[]) ((Supplier<?>) supplier).get();
                    if (infos == null || infos.length == 0) continue;
                    Object st = mGetBlockState.invoke(infos[0]);
                    if (st instanceof BlockState bs && !bs.isAir()) return bs;
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Unlike the other two getters, this one lets failures reach scan's catch; a missing method or
     * a non-Direction result gives null.
     */
    private static Direction frontFacing(Object machine) throws Throwable {
        Method m = runtimeOrStatic(machine, "getFrontFacing", mFrontFacing);
        if (m == null) return null;
        Object d = m.invoke(machine);
        return d instanceof Direction dir ? dir : null;
    }
    /**
     * Falls back to UP when the getter is missing, throws or returns a non-Direction.
     */
    private static Direction upwardsFacing(Object machine) {
        try {
            Method m = runtimeOrStatic(machine, "getUpwardsFacing", mUpwardsFacing);
            if (m == null) return Direction.UP;
            Object d = m.invoke(machine);
            return d instanceof Direction dir ? dir : Direction.UP;
        } catch (Throwable t) { return Direction.UP; }
    }
    /**
     * Falls back to false on any failure or non-Boolean result.
     */
    private static boolean isFlipped(Object machine) {
        try {
            Method m = runtimeOrStatic(machine, "isFlipped", mIsFlipped);
            if (m == null) return false;
            Object f = m.invoke(machine);
            return f instanceof Boolean b && b;
        } catch (Throwable t) { return false; }
    }

    /**
     * Empty string when the definition or id cannot be read or the id is null.
     */
    private static String defId(Object machine) {
        try {
            Object def = mGetDefinition.invoke(machine);
            Object id = mGetDefId.invoke(def);
            return id == null ? "" : id.toString();
        } catch (Throwable t) { return ""; }
    }

    /**
     * Keyed by concrete class name plus method name. Optional.empty records a failed lookup so it
     * is not repeated, because computeIfAbsent stores nothing for a null result.
     */
    private static final Map<String, Optional<Method>> RUNTIME_METHODS = new ConcurrentHashMap<>();
    /**
     * The pre-resolved handle wins; only when it is null is the machine's own class searched for a
     * public no-arg method.
     */
    private static Method runtimeOrStatic(Object machine, String name, Method resolved) {
        if (resolved != null) return resolved;
        return RUNTIME_METHODS.computeIfAbsent(
            machine.getClass().getName() + "#" + name,
            k -> {
                try { return Optional.of(machine.getClass().getMethod(name)); }
                catch (Throwable t) { return Optional.empty(); }
            }
        ).orElse(null);
    }

    private static Object invoke(Object machine, Method resolved, String name) throws Throwable {
        Method m = runtimeOrStatic(machine, name, resolved);
        return m == null ? null : m.invoke(machine);
    }

    // ── one-time init ──────────────────────────────────────────────────
    private static final String[] CAND_MACHINE = {
        "com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine",
        "com.gregtechceu.gtceu.api.machine.feature.multiblock.IMultiController",
        "com.gregtechceu.gtceu.api.machine.MetaMachine",
    };

    /** @return true if Tier0 (identification) available */
    private static boolean initReflection() {
        // Double-checked init. inited is set once the work is done or has failed, so no caller sees
        // a half-done setup and a failure that returns early is never retried.
        if (inited) return gtAvailable;
        // The second check inside the lock lets only one thread do the work, and later callers
        // return the stored result.
        synchronized (MultiblockScanner.class) {
            if (inited) return gtAvailable;
            if (!ModList.get().isLoaded(GTM_MOD_ID)) { inited = true; return false; }
            Logger log = ModernTerminalMod.LOGGER;
            // Tier0: abort if identification reflection fails.
            try {
                clsMachineBE = Class.forName("com.gregtechceu.gtceu.api.machine.IMachineBlockEntity");
                mGetMetaMachine = clsMachineBE.getMethod("getMetaMachine");
                clsController = Class.forName("com.gregtechceu.gtceu.api.machine.feature.multiblock.IMultiController");
                mIsFormed = clsController.getMethod("isFormed");
                Class<?> clsMachine = Class.forName("com.gregtechceu.gtceu.api.machine.MetaMachine");
                mGetDefinition = clsMachine.getMethod("getDefinition");   // returns MetaMachineDefinition
                // getId is looked up on the declared return type of getDefinition, so the
                // definition class needs no name here.
                mGetDefId = mGetDefinition.getReturnType().getMethod("getId");

                gtAvailable = true;
            } catch (Throwable t) {
                log.warn("[MB-SCAN] Tier0 \u8bc6\u522b\u53cd\u5c04\u5931\u8d25, \u591a\u65b9\u5757\u76f8\u673a\u4e0d\u53ef\u7528: {}", t.toString());
                // Marks init done with gtAvailable still false, so a tier 0 failure is permanent
                // and later scans return UNKNOWN without retrying.
                inited = true;
                return false;
            }

            // Tier1.
            mFrontFacing = cascaded(CAND_MACHINE, "getFrontFacing");
            mUpwardsFacing = cascaded(CAND_MACHINE, "getUpwardsFacing");
            mIsFlipped = cascaded(CAND_MACHINE, "isFlipped");
            // Only the front-facing getter decides this tier; missing upwards or flip getters fall
            // back to UP and false for each machine.
            orientCapable = mFrontFacing != null;
            if (!orientCapable) {
                log.warn("[MB-SCAN] Tier1 getFrontFacing \u672a\u89e3\u6790\u5230, \u626b\u63cf\u65f6\u5c06\u679a\u4e3e 4 \u671d\u5411\u515c\u5e95");
            }

            // Tier2.
            try {
                mGetPattern = cascaded(CAND_MACHINE, "getPattern");
                if (mGetPattern == null) throw new NoSuchMethodException("getPattern");
                Class<?> clsPattern = Class.forName("com.gregtechceu.gtceu.api.multiblock.BlockPattern");
                // field uses getDeclaredField, so each name must be declared on that exact class,
                // and any missing name ends the whole tier 2 block.
                fBlockMatches = field(clsPattern, "blockMatches");
                fAisleReps = field(clsPattern, "aisleRepetitions");
                fStructureDir = field(clsPattern, "structureDir");
                fCenterOffset = field(clsPattern, "centerOffset");
                fFinger = field(clsPattern, "fingerLength");
                fThumb = field(clsPattern, "thumbLength");
                fPalm = field(clsPattern, "palmLength");

                Class<?> clsState = Class.forName("com.gregtechceu.gtceu.api.multiblock.MultiblockState");
                cState = clsState.getConstructor(Level.class, BlockPos.class);
                Class<?> clsPredicate = Class.forName("com.gregtechceu.gtceu.api.multiblock.TraceabilityPredicate");
                mTest = clsPredicate.getMethod("test", clsState);
                fIsController = field(clsPredicate, "isController");
                fCommon = field(clsPredicate, "common");
                fLimited = field(clsPredicate, "limited");

                // RelativeDirection → actual facing.
                Class<?> clsRelDir = Class.forName("com.gregtechceu.gtceu.api.multiblock.util.RelativeDirection");
                // Two method names are tried in turn, and each must take a single Direction.
                mActualFacing = methodByName(clsRelDir, "getActualFacing", Direction.class);
                if (mActualFacing == null) mActualFacing = methodByName(clsRelDir, "getActualDirection", Direction.class);
                if (mActualFacing == null) throw new NoSuchMethodException("RelativeDirection#getActualFacing/getActualDirection");

                // SimplePredicate.candidates → Supplier<BlockInfo[]>, BlockInfo#getBlockState.
                Class<?> clsSimplePredicate = Class.forName("com.gregtechceu.gtceu.api.multiblock.predicates.SimplePredicate");
                fCandidates = field(clsSimplePredicate, "candidates");
                Class<?> clsBlockInfo;
                // The block info class is tried under two package names, the second only when the
                // first is absent.
                try {
                    clsBlockInfo = Class.forName("com.lowdragmc.lowdraglib.utils.BlockInfo");
                } catch (ClassNotFoundException e) {
                    clsBlockInfo = Class.forName("com.lowdragmc.lowdraglib2.utils.data.BlockInfo");
                }
                mGetBlockState = clsBlockInfo.getMethod("getBlockState");

                // update(BlockPos,TraceabilityPredicate) / update(int,int,int,predicate) / update(BlockPos)/update(int,int,int).
                updateMode = -1; Method m;
                // Overloads are tried in this order and the first match fixes updateMode; later
                // ones are checked only while it is still -1.
                if ((m = anyUpdateOverload(clsState, new Class[]{BlockPos.class, clsPredicate})) != null) { mUpdate = m; updateMode = 0; }
                if (updateMode == -1 && (m = anyUpdateOverload(clsState, new Class[]{int.class, int.class, int.class, clsPredicate})) != null) { mUpdate = m; updateMode = 1; }
                if (updateMode == -1 && (m = anyUpdateOverload(clsState, new Class[]{BlockPos.class})) != null) { mUpdate = m; updateMode = 2; }
                if (updateMode == -1 && (m = anyUpdateOverload(clsState, new Class[]{int.class, int.class, int.class})) != null) { mUpdate = m; updateMode = 3; }
                if (updateMode == -1) throw new NoSuchMethodException("MultiblockState.update(\u4efb\u610f\u5df2\u77e5\u7b7e\u540d)");

                patternCapable = true;
            } catch (Throwable t) {
                // Handles assigned before the failure keep their values, but with patternCapable
                // false scan never uses them.
                patternCapable = false;
                log.warn("[MB-SCAN] Tier2 pattern \u904d\u5386\u53cd\u5c04\u5931\u8d25, \u53ea\u80fd\u62a5\u6210\u5f62\u72b6\u6001\u65e0\u6cd5\u7ed9\u7f3a\u5757\u4f4d\u7f6e: {}", t.toString());
            }

            log.info("[MB-SCAN] GTM \u53cd\u5c04\u521d\u59cb\u5316\u5b8c\u6210: \u8bc6\u522b=OK \u671d\u5411={} \u904d\u5386={}",
                orientCapable ? "OK" : "\u964d\u7ea7",
                patternCapable ? "OK" : "\u964d\u7ea7");
            // Written last, so a thread that later reads inited as true outside the lock also sees
            // every field written above.
            inited = true;
            return gtAvailable;
        }
    }

    /**
     * Returns the public no-arg method from the first class in the list that loads and has it, so
     * the order of CAND_MACHINE sets precedence.
     */
    private static Method cascaded(String[] classNames, String name) {
        for (String cn : classNames) {
            try { return Class.forName(cn).getMethod(name); }
            catch (Throwable ignored) {}
        }
        return null;
    }
    /**
     * Tries public methods, inherited ones included, then a non-public method declared on cls
     * itself, made accessible; returns null when neither exists.
     */
    private static Method anyUpdateOverload(Class<?> cls, Class<?>[] params) {
        try { return cls.getMethod("update", params); }
        catch (Throwable e) { try {
            Method m = cls.getDeclaredMethod("update", params); m.setAccessible(true); return m;
        } catch (Throwable ignored) { return null; } }
    }
    /**
     * Same lookup order as anyUpdateOverload, for any method name.
     */
    private static Method methodByName(Class<?> cls, String name, Class<?>... params) {
        try { return cls.getMethod(name, params); }
        catch (Throwable e) { try {
            Method m = cls.getDeclaredMethod(name, params); m.setAccessible(true); return m;
        } catch (Throwable ignored) { return null; } }
    }
    /**
     * Only fields declared directly on owner are found; a missing one throws.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name); f.setAccessible(true); return f;
    }
}
