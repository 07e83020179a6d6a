/*
 * Maps ore block states to a grouping key and supplies a color and a display name for each key.
 * keyFor finds a block's material through reflective calls into GTM's ChemicalHelper and produces
 * "material_" plus the material's resource location, or the block's registry id when no material
 * is found. colorFor and displayName turn that key back into a material through the material
 * manager, and fall back to the representative block's map color or name. All three share the
 * lazily resolved Method handles and one reflectFailed flag, and each stores its results in its
 * own static map so later calls skip registry and reflection work.
 */
package com.solsalin.modernterminal.gtm;

import com.solsalin.modernterminal.ModernTerminalMod;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 矿石方块的统一分组键。
 *
 * <p>以 ChemicalHelper 取到的同一 Material 为分组键，取不到 Material 的回落方块 id。
 * GTM 以**反射**接入；颜色 / 名称优先经 GTM 的 Material 取 rgb 与本地化名，否则回落方块自身的
 * MapColor 与名称。</p>
 *
 * <p>反射失败后不再重试，静默回落到方块 id 行为。</p>
 */
public final class GtmOreKey {

    /**
     * Nine characters long; resolveMaterial strips it, so "material_ns:copper" becomes "ns:copper"
     * before parsing.
     */
    private static final int MATERIAL_PREFIX_LEN = "material_".length();

    /** 方块状态 → 分组键（缓存省掉每次的注册表查询与反射）。 */
    private static final Map<BlockState, String> KEY_CACHE = new HashMap<>();
    /**
     * Keyed by grouping key rather than by block state, so the first reprBlock passed for a key
     * decides any fallback result, and later calls with a different block hit the cache.
     */
    private static final Map<String, Integer> COLOR_CACHE = new HashMap<>();
    private static final Map<String, String> NAME_CACHE = new HashMap<>();

    /**
     * Any reflective failure in any of the three public methods sets this, and nothing clears it,
     * so one failure turns off material lookups everywhere; results already cached stay as they
     * are.
     */
    private static boolean reflectFailed;
    @Nullable
    private static Method mGetMaterialEntry;
    @Nullable
    private static Method mEntryIsEmpty;
    @Nullable
    private static Method mEntryMaterial;
    @Nullable
    private static Method mMatGetRL;
    @Nullable
    private static Method mMgrGetMaterial;
    @Nullable
    private static Method mMatIsNull;
    @Nullable
    private static Method mMatGetRGB;
    @Nullable
    private static Method mMatGetLocalizedName;
    @Nullable
    private static Object materialManager;

    private GtmOreKey() {
    }

    /**
     * 方块状态的统一分组键（走 ChemicalHelper 拿 Material）。
     *
     * @return {@code "material_" + Material rl}，取不到 Material 时回落为方块 id。
     */
    public static String keyFor(BlockState state) {
        String cached = KEY_CACHE.get(state);
        if (cached != null) {
            return cached;
        }
        // The block id is computed first, so it remains the key whenever reflection is off, no
        // material entry exists, or a call throws partway through.
        String key = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        if (!reflectFailed) {
            try {
                ensureMethods();
                if (mGetMaterialEntry != null) {
                    Object entry = mGetMaterialEntry.invoke(null, state.getBlock());
                    // An empty entry means the block has no material, so the block id is kept.
                    if (entry != null && !(boolean) mEntryIsEmpty.invoke(entry)) {
                        Object mat = mEntryMaterial.invoke(entry);
                        Object rl = mMatGetRL.invoke(mat);
                        key = "material_" + rl;
                    }
                }
            } catch (Throwable t) {
                // Logged only once, because the flag prevents later attempts.
                reflectFailed = true;
                ModernTerminalMod.LOGGER.warn("[GT-OREKEY] 材料分组反射失败, 回落方块 id: {}", t.toString());
            }
        }
        KEY_CACHE.put(state, key);
        return key;
    }

    /**
     * 颜色：仅 material 键取 Material 的 rgb，否则回落本方块自带 MapColor。
     *
     * @param reprBlock 该组一个方块的 id（用于方块回落）
     */
    public static int colorFor(String key, String reprBlock) {
        Integer cached = COLOR_CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        // -1 marks "not found"; if the material lookup finds nothing, the value stays -1 and the
        // block fallback below runs.
        int rgb = -1;
        if (key.startsWith("material_") && !reflectFailed) {
            try {
                ensureMethods();
                Object mat = resolveMaterial(key);
                if (mat != null && !(boolean) mMatIsNull.invoke(mat)) {
                    rgb = (int) mMatGetRGB.invoke(mat);
                }
            } catch (Throwable t) {
                // Unlike keyFor, a failure here is not logged.
                reflectFailed = true;
            }
        }
        if (rgb < 0) {
            rgb = blockColor(reprBlock);
        }
        COLOR_CACHE.put(key, rgb);
        return rgb;
    }

    /**
     * 名称：仅 material 键取 Material 本地化名，否则回落本方块名称（注册 id 兜底）。
     */
    public static String displayName(String key, String reprBlock) {
        String cached = NAME_CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        String name = null;
        if (key.startsWith("material_") && !reflectFailed) {
            try {
                ensureMethods();
                Object mat = resolveMaterial(key);
                if (mat != null && !(boolean) mMatIsNull.invoke(mat)) {
                    Object comp = mMatGetLocalizedName.invoke(mat);
                    // Only a Component result is used; anything else leaves name null and falls
                    // through to the block name.
                    if (comp instanceof Component c) {
                        name = c.getString();
                    }
                }
            } catch (Throwable t) {
                reflectFailed = true;
            }
        }
        if (name == null) {
            name = blockName(reprBlock);
        }
        NAME_CACHE.put(key, name);
        return name;
    }

    @Nullable
    private static Object resolveMaterial(String key) throws Exception {
        // Fetched here as well, in case ensureMethods has not set it.
        if (materialManager == null) {
            materialManager = Class.forName("com.gregtechceu.gtceu.api.GTCEuAPI")
                    .getField("materialManager").get(null);
        }
        // Without a manager or a getMaterial handle no material can be looked up, so callers use
        // block data instead.
        if (materialManager == null || mMgrGetMaterial == null) {
            return null;
        }
        return mMgrGetMaterial.invoke(materialManager,
                ResourceLocation.parse(key.substring(MATERIAL_PREFIX_LEN)));
    }

    private static void ensureMethods() throws Exception {
        // Resolution is skipped only when both the entry method and the manager's getMaterial
        // handle are set.
        if (mGetMaterialEntry != null && mMgrGetMaterial != null) {
            return;
        }
        Class<?> chemicalHelper = Class.forName("com.gregtechceu.gtceu.api.material.ChemicalHelper");
        mGetMaterialEntry = chemicalHelper.getMethod("getMaterialEntry", ItemLike.class);
        Class<?> entryCls = mGetMaterialEntry.getReturnType();
        mEntryIsEmpty = entryCls.getMethod("isEmpty");
        mEntryMaterial = entryCls.getMethod("material");
        Class<?> matCls = mEntryMaterial.getReturnType();
        mMatGetRL = matCls.getMethod("getResourceLocation");
        mMatIsNull = matCls.getMethod("isNull");
        mMatGetRGB = matCls.getMethod("getMaterialRGB");
        mMatGetLocalizedName = matCls.getMethod("getLocalizedName");
        materialManager = Class.forName("com.gregtechceu.gtceu.api.GTCEuAPI")
                .getField("materialManager").get(null);
        if (materialManager != null) {
            mMgrGetMaterial = materialManager.getClass().getMethod("getMaterial", ResourceLocation.class);
        }
    }

    private static int blockColor(String reprBlock) {
        try {
            Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(reprBlock));
            // Masking keeps the low 24 RGB bits, so 0xFF8A8A8A becomes 0x8A8A8A; any failure
            // returns white, 0xFFFFFF.
            return b.defaultMapColor().col & 0x00FFFFFF;
        } catch (Throwable t) {
            return 0xFFFFFF;
        }
    }

    private static String blockName(String reprBlock) {
        try {
            Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(reprBlock));
            return b.getName().getString();
        } catch (Throwable t) {
            // The raw id string serves as the name when the lookup fails.
            return reprBlock;
        }
    }
}
