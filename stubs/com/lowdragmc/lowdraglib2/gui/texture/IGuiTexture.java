// Stand-in for LDLib2's GUI texture: something drawn into a rectangle.
package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IGuiTexture {
    void draw(GuiGraphics graphics, float x, float y, float width, float height);
}
