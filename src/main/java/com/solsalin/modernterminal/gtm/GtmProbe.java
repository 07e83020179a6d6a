/*
 * Gives the rest of the mod reflective access to GTM: whether it is loaded, how many registered
 * machine definitions have matching shapes, reading and rewriting the charge in an item's energy
 * component, and toggling a map waypoint. Each public entry point catches every Throwable and
 * answers with null, false or -1 instead of propagating, so callers need no GTM classes at compile
 * time. Only the loaded check and the multiblock count are cached in static fields; the energy and
 * waypoint calls reflect anew on every call.
 */
package com.solsalin.modernterminal.gtm;

import com.solsalin.modernterminal.ModernTerminalMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * GTM 能力探针。
 *
 * <p>所有 GTM API 调用均**运行时反射**，类名/方法名集中在本类。
 * 反射失败一律回落（返回 null / false / -1）。</p>
 *
 * <p><b>用到的 API</b>：</p>
 * <ul>
 *   <li>电池内芯组件：{@code gtceu:energy_content}，访问器 {@code charge()} / {@code maxCharge()} / {@code infinite()} / {@code dischargeMode()}</li>
 *   <li>多方块注册表：{@code com.gregtechceu.gtceu.api.registry.GTRegistries#MACHINES}</li>
 *   <li>多方块定义：{@code getMatchingShapes()}</li>
 *   <li>路径点：{@code com.gregtechceu.gtceu.integration.map.WaypointManager#toggleWaypoint(String,String,int,ResourceKey&lt;Level&gt;,int,int,int)} 返回 Boolean；未激活时返回 null</li>
 * </ul>
 */
public final class GtmProbe {

    /** GTM 主注册表类（用于判定 GTM 是否加载）。 */
    private static final String CLS_GT_REGISTRIES = "com.gregtechceu.gtceu.api.registry.GTRegistries";
    /** GTM 路径点管理器类。 */
    private static final String CLS_WAYPOINT_MANAGER = "com.gregtechceu.gtceu.integration.map.WaypointManager";

    /** GTM 是否可用（缓存，避免重复反射探测）。 */
    private static Boolean cachedLoaded = null;
    /** 可构建多方块数量缓存（-2=未尝试，-1=失败）。 */
    private static int cachedMultiblockCount = -2;

    private GtmProbe() {
    }

    /** GTM 是否已加载（通过主注册表类探测）。 */
    public static boolean isGtmLoaded() {
        // Null means not yet probed; the first result, including false, is kept for the rest of
        // the session.
        if (cachedLoaded == null) {
            try {
                Class.forName(CLS_GT_REGISTRIES);
                cachedLoaded = true;
            } catch (Throwable t) {
                cachedLoaded = false;
            }
        }
        return cachedLoaded;
    }

    /**
     * 统计 GTM 可构建多方块数量（反射遍历 {@code GTRegistries#MACHINES}，
     * 把 {@code getMatchingShapes()} 非空的当作多方块）。-1 表示探测失败。
     */
    public static int countMultiblocks() {
        // -1 also counts as cached, so a failed probe is never retried; only the initial -2 starts
        // a walk.
        if (cachedMultiblockCount >= -1) {
            return cachedMultiblockCount;
        }
        int count = 0;
        try {
            Class<?> registries = Class.forName(CLS_GT_REGISTRIES);
            Field machinesField = registries.getField("MACHINES");
            Object machines = machinesField.get(null);
            // A definition counts only when its shapes list is non-null and non-empty; three
            // definitions returning [a], [] and null give a count of 1.
            for (Object def : asIdMap(machines).values()) {
                try {
                    // Only a missing method is tolerated for each definition; any other exception
                    // leaves the loop and sets the count to -1.
                    Method getMatchingShapes = def.getClass().getMethod("getMatchingShapes");
                    List<?> shapes = (List<?>) getMatchingShapes.invoke(def);
                    if (shapes != null && !shapes.isEmpty()) {
                        count++;
                    }
                } catch (NoSuchMethodException ignore) {
                    // 该 MachineDefinition 无此方法，跳过
                }
            }
            cachedMultiblockCount = count;
            ModernTerminalMod.LOGGER.info("[GT-PROBE] GTM 多方块目录探测: {} 个", count);
        } catch (Throwable t) {
            ModernTerminalMod.LOGGER.warn("[GT-PROBE] GTM 多方块计数探针失败: {}", t.toString());
            cachedMultiblockCount = -1;
        }
        return cachedMultiblockCount;
    }

    /** 优先调用 {@code registry()} 取 Map；无此方法时回退遍历 Iterable，以 {@code getId()} 为键。 */
    @SuppressWarnings("unchecked")
    private static Map<Object, Object> asIdMap(Object machines) throws Exception {
        // LinkedHashMap keeps the registry's iteration order.
        LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
        try {
            Method registry = machines.getClass().getMethod("registry");
            map.putAll((Map<Object, Object>) registry.invoke(machines));
            return map;
        } catch (NoSuchMethodException ignore) {
            // If machines has no registry() and is not Iterable, the empty map yields a count of
            // 0; definitions that share an id overwrite each other, so they count once.
            if (machines instanceof Iterable<?> it) {
                for (Object def : it) {
                    Method getId = def.getClass().getMethod("getId");
                    map.put(getId.invoke(def), def);
                }
            }
            return map;
        }
    }

    /**
     * 读取 ItemStack 上 GTM 电池内芯组件的 {@code charge} / {@code maxCharge}。
     *
     * @return {@code [charge, maxCharge]}；未找到组件或反射失败返回 null
     */
    public static long[] readEnergyContent(ItemStack stack) {
        try {
            // Returns null both when the stack lacks the component and when any reflective step
            // throws; only the second case is logged.
            Object value = stack.getComponents().get(findEnergyComponentType());
            if (value == null) {
                return null;
            }
            // The casts expect charge() and maxCharge() to return long; any other type throws and
            // lands in the catch.
            long charge = (long) value.getClass().getMethod("charge").invoke(value);
            long maxCharge = (long) value.getClass().getMethod("maxCharge").invoke(value);
            return new long[]{charge, maxCharge};
        } catch (Throwable t) {
            ModernTerminalMod.LOGGER.warn("[GT-PROBE] 读电池电量失败: {}", t.toString());
            return null;
        }
    }

    /**
     * 写 GTM 电池内芯为目标 {@code charge}，
     * 保留原值的 maxCharge/infinite/dischargeMode。
     *
     * @return 是否写入成功
     */
    public static boolean writeEnergyContent(ItemStack stack, long newCharge) {
        try {
            DataComponentType<?> type = findEnergyComponentType();
            Object value = stack.getComponents().get(type);
            if (value == null) {
                return false;
            }
            // The remaining three fields are read from the current value, so only the charge
            // differs in the replacement.
            long maxCharge = (long) value.getClass().getMethod("maxCharge").invoke(value);
            boolean infinite = (boolean) value.getClass().getMethod("infinite").invoke(value);
            boolean dischargeMode = (boolean) value.getClass().getMethod("dischargeMode").invoke(value);
            // The new value is built through its four-argument constructor and then set on the
            // stack, replacing the old component value.
            Object neu = value.getClass()
                    .getConstructor(long.class, long.class, boolean.class, boolean.class)
                    .newInstance(maxCharge, newCharge, infinite, dischargeMode);
            // The wildcard type cannot be passed to set together with an Object value, so it is
            // cast to the raw type.
            @SuppressWarnings({"unchecked", "rawtypes"})
            DataComponentType rawType = type;
            stack.set(rawType, neu);
            return true;
        } catch (Throwable t) {
            ModernTerminalMod.LOGGER.warn("[GT-PROBE] 写电池电量失败: {}", t.toString());
            return false;
        }
    }

    private static DataComponentType<?> findEnergyComponentType() throws Exception {
        // The type is looked up by id on every call rather than cached.
        return BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse("gtceu:energy_content"));
    }

    /**
     * 经 GT 路径点管理器切换路径点。
     *
     * <p>{@code toggleWaypoint(id,name,color,dimension,x,y,z)} 返回 Boolean；
     * 未激活 GTM 路径点服务时返回 null。</p>
     *
     * @return {@code toggleWaypoint} 的结果；路径点服务未激活或调用失败时为 null
     */
    @Nullable
    public static Boolean toggleMinimapWaypoint(String key, String name, int color,
                                                ResourceKey<Level> dim, int x, int y, int z) {
        try {
            Class<?> wm = Class.forName(CLS_WAYPOINT_MANAGER);
            // An inactive service returns null before toggleWaypoint is resolved, so callers
            // cannot tell this case apart from a failed call.
            if (!(boolean) wm.getMethod("isActive").invoke(null)) {
                return null;
            }
            Method toggle = wm.getMethod("toggleWaypoint",
                    String.class, String.class, int.class, ResourceKey.class, int.class, int.class, int.class);
            return (Boolean) toggle.invoke(null, key, name, color, dim, x, y, z);
        } catch (Throwable t) {
            // Logged only at debug level.
            ModernTerminalMod.LOGGER.debug("[GT-PROBE] 路径点不可用: {}", t.toString());
            return null;
        }
    }
}
