// Stand-in for Minecraft's item stack: item, count and data components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

@SuppressWarnings("unchecked") public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new LinkedHashMap<>());
    @Nullable private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;
    public ItemStack(ItemLike item) { this(item, 1); }
    /** The item's default components are copied in. */
    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, new LinkedHashMap<>(item.asItem().components)); }
    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public ItemStack copy() { return copyWithCount(getCount()); }
    public ItemStack copyWithCount(int n) { return isEmpty() ? EMPTY : new ItemStack(item, n, new LinkedHashMap<>(components)); }
    public Component getHoverName() { return getItem().getName(this); }
    /**
     * Reads the item's default only, ignoring any max stack size component on the stack, which
     * Minecraft honours.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public DataComponentMap getComponents() {
        return new DataComponentMap() {
            @Override public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
        };
    }
    @Nullable public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    /** The previous value; null removes the component. */
    @Nullable public <T> T set(DataComponentType<? super T> type, @Nullable T v) { return (T) (v == null ? components.remove(type) : components.put(type, v)); }
    @Nullable public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() || a.components.equals(b.components));
    }
    public static boolean matches(ItemStack a, ItemStack b) { return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }
    @Override public String toString() { return getCount() + " " + getItem(); }
}
