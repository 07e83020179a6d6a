// Stand-in for Minecraft's non-null list.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    protected NonNullList(List<E> list) { this.list = list; }

    @SuppressWarnings("unchecked") public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Object[] a = new Object[size];
        Arrays.fill(a, Objects.requireNonNull(defaultValue));
        return new NonNullList<>(Arrays.asList((E[]) a));
    }
    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E e) { return list.set(i, Objects.requireNonNull(e)); }
    @Override public int size() { return list.size(); }
}
