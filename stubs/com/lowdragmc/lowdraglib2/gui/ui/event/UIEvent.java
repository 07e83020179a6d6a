// Stand-in for LDLib2's UI event: type name, pointer/key data, target and propagation flag.
package com.lowdragmc.lowdraglib2.gui.ui.event;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

public class UIEvent {
    public String type;
    public int button, keyCode, scanCode, modifiers, codePoint;
    public float x, y, deltaY;
    public UIElement target;
    private boolean stopped;

    public void stopPropagation() { stopped = true; }

    public boolean isPropagationStopped() { return stopped; }
}
