// Stand-in for LDLib2's text field: typed characters append while focused, backspace removes one.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

public class TextField extends UIElement {
    private static final int KEY_BACKSPACE = 259;
    private String text = "";

    public TextField() {
        addEventListener("charTyped", e -> { if (isFocused()) text += (char) e.codePoint; });
        addEventListener("keyDown", e -> {
            if (isFocused() && e.keyCode == KEY_BACKSPACE && !text.isEmpty()) text = text.substring(0, text.length() - 1);
        });
    }

    public TextField setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public String getText() { return text; }

    @Override
    public String text() { return text; }
}
