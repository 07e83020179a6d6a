// Stand-in for LDLib2's built-in sprites: plain colour fills.
package com.lowdragmc.lowdraglib2.gui.ui.styletemplate;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

public final class Sprites {
    public static final IGuiTexture BORDER = fill(0xFF8B8B8B);
    public static final IGuiTexture RECT_DARK = fill(0xFF2B2B2B);

    private Sprites() {}

    private static IGuiTexture fill(int color) {
        return (g, x, y, w, h) -> g.fill((int) x, (int) y, (int) (x + w), (int) (y + h), color);
    }
}
