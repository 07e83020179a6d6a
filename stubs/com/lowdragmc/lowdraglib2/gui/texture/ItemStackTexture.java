// Stand-in for LDLib2's item texture: draws the first of its item stacks.
package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public class ItemStackTexture implements IGuiTexture {
    private final ItemStack[] items;

    public ItemStackTexture(ItemStack... items) { this.items = items; }

    @Override
    public void draw(GuiGraphics graphics, float x, float y, float width, float height) {
        if (items.length > 0 && !items[0].isEmpty()) graphics.renderItem(items[0], (int) x, (int) y);
    }
}
