// Stand-in for LDLib2's flex layout builder: keeps the sizes (no layout engine), accepts the rest.
package com.lowdragmc.lowdraglib2.gui.ui.layout;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.FlexWrap;

public class Layout {
    /** Absolute size, or NaN; percent of the parent's size, or NaN. */
    public float width = Float.NaN, height = Float.NaN, widthPercent = Float.NaN, heightPercent = Float.NaN;

    public Layout width(float v) { width = v; return this; }
    public Layout height(float v) { height = v; return this; }
    public Layout widthPercent(float v) { widthPercent = v; return this; }
    public Layout heightPercent(float v) { heightPercent = v; return this; }
    public Layout minHeight(float v) { return this; }
    public Layout flexGrow(float v) { return this; }
    public Layout gapAll(float v) { return this; }
    public Layout paddingAll(float v) { return this; }
    public Layout marginLeft(float v) { return this; }
    public Layout flexDirection(FlexDirection v) { return this; }
    public Layout flexWrap(FlexWrap v) { return this; }
    public Layout alignContent(AlignContent v) { return this; }
    public Layout alignItems(AlignItems v) { return this; }
    public Layout justifyContent(AlignContent v) { return this; }
}
