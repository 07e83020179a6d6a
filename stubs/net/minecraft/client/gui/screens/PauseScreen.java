// Stand-in for Minecraft's pause screen (what Esc opens in game).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) { super(Component.translatable("menu.game")); }
}
