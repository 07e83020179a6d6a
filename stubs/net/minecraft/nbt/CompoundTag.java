// Stand-in for Minecraft's compound NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    @Override public byte getId() { return TAG_COMPOUND; }
    @Nullable public Tag put(String key, Tag value) { return tags.put(key, Objects.requireNonNull(value)); }
    public void putInt(String key, int v) { put(key, IntTag.valueOf(v)); }
    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        return t != null && t.getId() == type;
    }
    private long number(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsLong() : 0; }
    public int getInt(String key) { return (int) number(key); }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.type == type) ? l : new ListTag();
    }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public void remove(String key) { tags.remove(key); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public int size() { return tags.size(); }

    @Override public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    /** Copies the other's entries in; nested compounds merge rather than replace. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag oc && tags.get(k) instanceof CompoundTag mine) mine.merge(oc);
            else tags.put(k, v.copy());
        });
        return this;
    }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    /**
     * Reads entries until TAG_END with no byte or depth quota, unlike the game's reader, which
     * counts both through an accounter and fails past its limits.
     */
    static CompoundTag read(DataInput in) throws IOException {
        CompoundTag c = new CompoundTag();
        for (byte id = in.readByte(); id != TAG_END; id = in.readByte()) {
            String key = in.readUTF();
            c.tags.put(key, Tag.read(id, in));
        }
        return c;
    }

    /**
     * Keys are never quoted and values come from each tag's toString, while the game's SNBT quotes
     * keys with characters outside its plain set and escapes strings.
     */
    @Override public String getAsString() {
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
    @Override public String toString() { return getAsString(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
