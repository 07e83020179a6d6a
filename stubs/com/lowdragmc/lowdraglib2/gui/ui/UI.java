// Stand-in for LDLib2's UI description: a root element (stylesheets are accepted, no style rules applied).
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;

public final class UI {
    private final UIElement root;

    private UI(UIElement root) { this.root = root; }

    public static UI of(UIElement root, Stylesheet... stylesheets) { return new UI(root); }

    public UIElement getRootElement() { return root; }
}
