// Stand-in for Minecraft's custom data component: an immutable compound tag.
package net.minecraft.world.item.component;

import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    private final CompoundTag tag;
    private CustomData(CompoundTag tag) { this.tag = tag; }
    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    /** Edits a copy of the stack's tag and stores it back (an empty tag removes the component). */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CustomData old = stack.get(type);
        CompoundTag t = old == null ? new CompoundTag() : old.copyTag();
        updater.accept(t);
        if (t.isEmpty()) stack.remove(type);
        else stack.set(type, new CustomData(t));
    }
    public CompoundTag copyTag() { return tag.copy(); }
    @Override public boolean equals(Object o) { return o instanceof CustomData c && c.tag.equals(tag); }
    @Override public int hashCode() { return tag.hashCode(); }
}
