// Stand-in for LDLib2's sprite texture: a whole image stretched over the rectangle.
package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class SpriteTexture implements IGuiTexture {
    private final ResourceLocation image;

    private SpriteTexture(ResourceLocation image) { this.image = image; }

    public static SpriteTexture of(ResourceLocation image) { return new SpriteTexture(image); }

    @Override
    public void draw(GuiGraphics graphics, float x, float y, float width, float height) {
        int w = (int) width, h = (int) height;
        graphics.blit(image, (int) x, (int) y, w, h, 0, 0, w, h, w, h);
    }
}
