// Stand-in for LDLib2's tab header: a text; a mouseDown on it selects it in its TabView.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

public class Tab extends TextElement<Tab> {
    TabView view;

    public Tab() {
        addEventListener("mouseDown", e -> { if (view != null) view.selectTab(this); });
    }
}
