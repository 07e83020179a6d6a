// Stand-in for LDLib2's modular UI: one side's element tree and the focused element.
package com.lowdragmc.lowdraglib2.gui.ui;

import net.minecraft.world.entity.player.Player;

public final class ModularUI {
    private final UI ui;
    private UIElement focused;

    private ModularUI(UI ui) {
        this.ui = ui;
        ui.getRootElement().modularUI = this;
    }

    public static ModularUI of(UI ui, Player player) { return new ModularUI(ui); }

    public UIElement getRoot() { return ui.getRootElement(); }
    public UIElement getFocused() { return focused; }
    public void setFocused(UIElement element) { focused = element; }
}
