// Stand-in for Minecraft's container contents component.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    private final List<ItemStack> items;
    private ItemContainerContents(List<ItemStack> items) { this.items = items; }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        return new ItemContainerContents(items.stream().map(ItemStack::copy).toList());
    }

    public void copyInto(NonNullList<ItemStack> out) {
        for (int i = 0; i < out.size(); i++) out.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents c) || c.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), c.items.get(i))) return false;
        return true;
    }

    @Override public int hashCode() {
        int h = 0;
        for (ItemStack s : items) h = 31 * h + s.getItem().hashCode() + s.getCount();
        return h;
    }
}
