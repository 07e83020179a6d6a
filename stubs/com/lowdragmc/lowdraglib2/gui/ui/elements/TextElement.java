// Stand-in helper for LDLib2's text elements (Label, Button, Tab): keeps the shown Component.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import net.minecraft.network.chat.Component;

abstract class TextElement<T extends TextElement<T>> extends UIElement {
    protected Component text = Component.empty();

    @SuppressWarnings("unchecked")
    public T setText(Component text) {
        this.text = text;
        return (T) this;
    }

    public T setText(String text, boolean translate) {
        return setText(translate ? Component.translatable(text) : Component.literal(text));
    }

    public Component getText() { return text; }

    @Override
    public String text() {
        Component c = getText();
        return c == null ? null : c.getString();
    }
}
