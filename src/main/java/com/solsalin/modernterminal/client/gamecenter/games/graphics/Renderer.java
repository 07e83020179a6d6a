/*
 * Base renderer whose render hook draws nothing unless a subclass overrides it.
 */
package com.solsalin.modernterminal.client.gamecenter.games.graphics;

import net.minecraft.client.gui.GuiGraphics;

public class Renderer {
    public void render(GuiGraphics graphics, int posX, int posY){
        // no-op by default
    }
}
