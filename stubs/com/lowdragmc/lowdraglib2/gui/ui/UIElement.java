// Stand-in for LDLib2's UI element: a tree node keeping layout sizes, style, display flag and listeners.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.layout.Layout;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.gui.ui.style.Style;
import com.lowdragmc.lowdraglib2.gui.ui.style.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;
import org.joml.Vector2f;

public class UIElement {
    protected final Layout layout = new Layout();
    protected final Style style = new Style();
    protected final TextStyle textStyle = new TextStyle();
    private final List<UIElement> children = new ArrayList<>();
    private final Map<String, List<UIEventListener>> listeners = new HashMap<>();
    private UIElement parent;
    private boolean display = true;
    ModularUI modularUI; // set on the root by ModularUI.of

    public UIElement layout(Consumer<Layout> c) { c.accept(layout); return this; }
    public UIElement style(Consumer<Style> c) { c.accept(style); return this; }
    public UIElement textStyle(Consumer<TextStyle> c) { c.accept(textStyle); return this; }

    public UIElement addChild(UIElement child) {
        if (child.parent != null) child.parent.removeChild(child);
        child.parent = this;
        children.add(child);
        return this;
    }

    public UIElement removeChild(UIElement child) {
        if (children.remove(child)) child.parent = null;
        return this;
    }

    public UIElement clearAllChildren() {
        for (UIElement c : children) c.parent = null;
        children.clear();
        return this;
    }

    public UIElement getParent() { return parent; }
    public List<UIElement> getChildren() { return Collections.unmodifiableList(children); }
    public UIElement setDisplay(boolean display) { this.display = display; return this; }
    public boolean isDisplayed() { return display; }
    public UIElement setOverflowVisible(boolean visible) { return this; } // no clipping in the stand-in

    public UIElement addEventListener(String type, UIEventListener listener) {
        listeners.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
        return this;
    }

    public void drawBackgroundAdditional(GUIContext ctx) {}
    public void appendExtraAreas(List<Rect2i> areas) {}

    // No layout engine: every element sits at its parent's top-left corner.
    public float getPositionX() { return parent == null ? 0 : parent.getPositionX(); }
    public float getPositionY() { return parent == null ? 0 : parent.getPositionY(); }
    public float getSizeWidth() { return size(layout.width, layout.widthPercent, true); }
    public float getSizeHeight() { return size(layout.height, layout.heightPercent, false); }

    private float size(float abs, float percent, boolean w) {
        if (!Float.isNaN(abs)) return abs;
        float p = parent == null ? 0 : w ? parent.getSizeWidth() : parent.getSizeHeight();
        return Float.isNaN(percent) ? p : p * percent / 100f;
    }

    public Vector2f getLocalMouse(float x, float y) { return new Vector2f(x, y); }

    public ModularUI getModularUI() { return parent == null ? modularUI : parent.getModularUI(); }

    public void focus() {
        ModularUI ui = getModularUI();
        if (ui != null) ui.setFocused(this);
    }

    public boolean isFocused() {
        ModularUI ui = getModularUI();
        return ui != null && ui.getFocused() == this;
    }

    /** Host hook: runs the listeners of event.type here, then on each parent, until propagation stops. */
    public void fireEvent(UIEvent event) {
        if (event.target == null) event.target = this;
        for (UIElement e = this; e != null && !event.isPropagationStopped(); e = e.parent) {
            for (UIEventListener l : List.copyOf(e.listeners.getOrDefault(event.type, List.of()))) l.onEvent(event);
        }
    }

    /** Host hook: background, the additional drawing, the element's own text, then the visible children. */
    public void drawInBackground(GUIContext ctx) {
        if (!isDisplayed()) return;
        float x = getPositionX(), y = getPositionY();
        if (style.background != null) style.background.draw(ctx.graphics, x, y, getSizeWidth(), getSizeHeight());
        drawBackgroundAdditional(ctx);
        String t = text();
        if (t != null) ctx.graphics.drawString(Minecraft.getInstance().font, t, (int) x, (int) y, textStyle.color, false);
        for (UIElement c : visibleChildren()) c.drawInBackground(ctx);
    }

    /** Host hook: the children that are drawn and can be found. */
    public List<UIElement> visibleChildren() {
        return children.stream().filter(UIElement::isDisplayed).toList();
    }

    /** Host hook: the text this element shows, or null. */
    public String text() { return null; }
}
