// Stand-in for LDLib2's button: a text (or none), textures, and a click handler on "mouseClick".
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import java.util.function.Consumer;

public class Button extends TextElement<Button> {
    private final ButtonStyle buttonStyle = new ButtonStyle();

    public Button setText(String text) { return setText(text, false); }

    public Button noText() {
        text = null;
        return this;
    }

    public Button setOnClick(UIEventListener onClick) {
        addEventListener("mouseClick", onClick);
        return this;
    }

    /** The base texture is drawn as the background (the stand-in has no hover or press state). */
    public Button buttonStyle(Consumer<ButtonStyle> c) {
        c.accept(buttonStyle);
        if (buttonStyle.base != null) style.background(buttonStyle.base);
        return this;
    }

    public static class ButtonStyle {
        IGuiTexture base;

        public ButtonStyle baseTexture(IGuiTexture t) { base = t; return this; }
        public ButtonStyle hoverTexture(IGuiTexture t) { return this; }
        public ButtonStyle pressedTexture(IGuiTexture t) { return this; }
    }
}
