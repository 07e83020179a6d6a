// Stand-in for LDLib2's stylesheet: an id; the stand-in applies no style rules.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import net.minecraft.resources.ResourceLocation;

public record Stylesheet(ResourceLocation id) {}
