// Stand-in for LDLib2's text style: keeps the text colour, accepts alignment and font size.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;

public class TextStyle {
    public int color = 0xFFFFFFFF;

    public TextStyle textAlignHorizontal(Horizontal h) { return this; }
    public TextStyle textAlignVertical(Vertical v) { return this; }
    public TextStyle fontSize(float size) { return this; }
}
