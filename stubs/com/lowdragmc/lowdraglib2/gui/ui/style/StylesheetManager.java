// Stand-in for LDLib2's stylesheet registry: one stylesheet per id.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class StylesheetManager {
    public static final StylesheetManager INSTANCE = new StylesheetManager();
    public static final ResourceLocation MC = ResourceLocation.fromNamespaceAndPath("ldlib2", "mc");
    private final Map<ResourceLocation, Stylesheet> sheets = new HashMap<>();

    private StylesheetManager() {}

    public synchronized Stylesheet getStylesheetSafe(ResourceLocation id) {
        return sheets.computeIfAbsent(id, Stylesheet::new);
    }
}
