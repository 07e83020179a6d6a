// Stand-in for Minecraft's numeric NBT tag: the immutable number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return String.valueOf(getAsLong()); }

    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsLong() == getAsLong();
    }
    @Override public int hashCode() { return Long.hashCode(getAsLong()) * 31 + getId(); }
    @Override public String toString() { return getAsString(); }
}
