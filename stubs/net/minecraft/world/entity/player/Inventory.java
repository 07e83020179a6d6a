// Stand-in for Minecraft's player inventory: 36 slots and the offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public int selected;

    /** Slots 0-35 are the main inventory, 36 the offhand. */
    public int getContainerSize() { return items.size() + offhand.size(); }
    public ItemStack getItem(int slot) { return slot < items.size() ? items.get(slot) : offhand.get(slot - items.size()); }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) items.set(slot, stack);
        else offhand.set(slot - items.size(), stack);
    }
    public ItemStack getSelected() { return items.get(selected); }

    /** Tops up matching stacks, then fills empty slots; shrinks the given stack by what went in. */
    public boolean add(ItemStack stack) {
        // Unlike the game, this skips the offhand and does not try the selected slot first when
        // topping up.
        int before = stack.getCount();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack s = items.get(i);
                boolean fits = pass == 0 ? !s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) : s.isEmpty();
                int n = Math.min(stack.getCount(), stack.getMaxStackSize() - s.getCount());
                if (!fits || n <= 0) continue;
                if (pass == 0) s.grow(n);
                else items.set(i, stack.copyWithCount(n));
                stack.shrink(n);
            }
        }
        return stack.getCount() < before;
    }
}
