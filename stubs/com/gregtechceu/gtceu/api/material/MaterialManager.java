// Stand-in for GTM's material registry: materials by id.
package com.gregtechceu.gtceu.api.material;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class MaterialManager {
    private final Map<ResourceLocation, Material> materials = new LinkedHashMap<>();

    public Material getMaterial(ResourceLocation id) {
        return materials.getOrDefault(id, Material.NULL);
    }

    /** Stand-in: GTCEu.init adds its materials. */
    public Material register(Material material) {
        return materials.computeIfAbsent(material.getResourceLocation(), k -> material);
    }
}
