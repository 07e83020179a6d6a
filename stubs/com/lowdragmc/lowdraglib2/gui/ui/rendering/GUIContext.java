// Stand-in for LDLib2's draw context: the graphics to draw into, the mouse and the partial tick.
package com.lowdragmc.lowdraglib2.gui.ui.rendering;

import net.minecraft.client.gui.GuiGraphics;

public class GUIContext {
    public final GuiGraphics graphics;

    public GUIContext(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { this.graphics = graphics; }
}
