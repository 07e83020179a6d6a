// Stand-in for GTM's chemical helper: which material an item or block is made of.
package com.gregtechceu.gtceu.api.material;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ItemLike;

public final class ChemicalHelper {
    private static final Map<ItemLike, Material> MATERIALS = new HashMap<>();

    private ChemicalHelper() {}

    public static MaterialEntry getMaterialEntry(ItemLike item) {
        Material m = MATERIALS.get(item);
        return new MaterialEntry(m != null ? m : MATERIALS.getOrDefault(item.asItem(), Material.NULL));
    }

    /** Stand-in: GTCEu.init ties ore blocks and items to their material. */
    public static void register(Material material, ItemLike... items) {
        for (ItemLike i : items) MATERIALS.put(i, material);
    }
}
