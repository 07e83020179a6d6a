// Stand-in for LDLib2's scroll view: its scrolled children are plain children (no scrolling).
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

public class ScrollerView extends UIElement {
    public ScrollerView addScrollViewChild(UIElement child) {
        addChild(child);
        return this;
    }

    public ScrollerView clearAllScrollViewChildren() {
        clearAllChildren();
        return this;
    }
}
