// Stand-in for Minecraft's list NBT tag: tags of one type, in order.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    byte type = TAG_END;
    @Override public byte getId() { return TAG_LIST; }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    /**
     * No check that later tags share the first tag's type; the game's list throws
     * UnsupportedOperationException on a mismatched add.
     */
    @Override public void add(int i, Tag t) {
        if (list.isEmpty()) type = t.getId();
        list.add(i, t);
    }
    public String getString(int i) { return i >= 0 && i < size() && list.get(i) instanceof StringTag s ? s.getAsString() : ""; }

    @Override public ListTag copy() {
        ListTag l = new ListTag();
        for (Tag t : list) l.add(t.copy());
        return l;
    }
    @Override public String getAsString() { return list.toString(); }
    @Override public String toString() { return getAsString(); }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    static ListTag read(DataInput in) throws IOException {
        byte t = in.readByte();
        int n = in.readInt();
        if (t == TAG_END && n > 0) throw new IOException("List of TAG_END with " + n + " elements");
        ListTag l = new ListTag();
        for (int i = 0; i < n; i++) l.add(Tag.read(t, in));
        return l;
    }
}
