// Stand-in for Minecraft's byte NBT tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte data;
    private ByteTag(byte data) { this.data = data; }
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }
    public static ByteTag valueOf(boolean b) { return new ByteTag((byte) (b ? 1 : 0)); }
    @Override public byte getId() { return TAG_BYTE; }
    @Override public long getAsLong() { return data; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(data); }
}
