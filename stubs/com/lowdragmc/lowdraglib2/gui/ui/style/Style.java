// Stand-in for LDLib2's element style: keeps the background texture.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

public class Style {
    public IGuiTexture background;

    public Style background(IGuiTexture t) { background = t; return this; }
    public Style backgroundTexture(IGuiTexture t) { background = t; return this; }
}
