// Stand-in for LDLib2's item slot: shows a handler's slot when bound, else a set item.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class ItemSlot extends UIElement {
    private IItemHandlerModifiable handler;
    private int index;
    private ItemStack item = ItemStack.EMPTY;

    public ItemSlot bind(IItemHandlerModifiable handler, int index) {
        this.handler = handler;
        this.index = index;
        return this;
    }

    public ItemSlot setItem(ItemStack item) {
        this.item = item;
        return this;
    }

    public ItemStack getItem() { return handler != null ? handler.getStackInSlot(index) : item; }
    public IItemHandlerModifiable getHandler() { return handler; }
    public int getSlotIndex() { return index; }

    @Override
    public void drawBackgroundAdditional(GUIContext ctx) {
        ItemStack s = getItem();
        if (!s.isEmpty()) ctx.graphics.renderItem(s, (int) getPositionX(), (int) getPositionY());
    }
}
