// Stand-in for GTM's material: an id, a colour and a translated name.
package com.gregtechceu.gtceu.api.material;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class Material {
    public static final Material NULL = new Material(ResourceLocation.fromNamespaceAndPath("gtceu", "null"), 0xFFFFFF);

    private final ResourceLocation id;
    private final int rgb;

    public Material(ResourceLocation id, int rgb) {
        this.id = id;
        this.rgb = rgb;
    }

    public ResourceLocation getResourceLocation() { return id; }

    public boolean isNull() { return this == NULL; }

    public int getMaterialRGB() { return rgb; }

    public Component getLocalizedName() {
        return Component.translatable("material." + id.getNamespace() + "." + id.getPath());
    }

    @Override
    public String toString() { return id.toString(); }
}
