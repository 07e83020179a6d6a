// Stand-in for LDLib2's modular UI: one side's element tree, its player and the focused element.
package com.lowdragmc.lowdraglib2.gui.ui;

import net.minecraft.world.entity.player.Player;

public final class ModularUI {
    private final UI ui;
    private final Player player;
    private UIElement focused;

    private ModularUI(UI ui, Player player) {
        this.ui = ui;
        this.player = player;
        ui.getRootElement().modularUI = this;
    }

    public static ModularUI of(UI ui, Player player) { return new ModularUI(ui, player); }

    public UIElement getRoot() { return ui.getRootElement(); }
    public Player getPlayer() { return player; }
    public UIElement getFocused() { return focused; }
    public void setFocused(UIElement element) { focused = element; }
}
