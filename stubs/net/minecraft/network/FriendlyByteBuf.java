// Stand-in for Minecraft's packet buffer: the game's encodings on a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {
    private final ByteBuf source;
    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { source.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        source.writeByte(v);
        return this;
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeUtf(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.length);
        source.writeBytes(b);
        return this;
    }

    /**
     * No length or negative check: the game's reader rejects a string over 32767 characters with a
     * DecoderException.
     */
    public String readUtf() {
        int n = readVarInt();
        String s = source.toString(source.readerIndex(), n, StandardCharsets.UTF_8);
        source.skipBytes(n);
        return s;
    }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { return writeLong(pos.asLong()); }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    public FriendlyByteBuf writeLongArray(long[] a) {
        writeVarInt(a.length);
        for (long l : a) source.writeLong(l);
        return this;
    }

    /**
     * Allocates whatever length arrives; the game's reader rejects a length too large for the
     * readable bytes.
     */
    public long[] readLongArray() {
        long[] a = new long[readVarInt()];
        for (int i = 0; i < a.length; i++) a[i] = source.readLong();
        return a;
    }

    /** Network NBT: the root's id byte, then its payload (no root name); null is a lone TAG_END. */
    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        DataOutput out = new ByteBufOutputStream(source);
        try {
            out.writeByte(tag == null ? Tag.TAG_END : tag.getId());
            if (tag != null) tag.write(out);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    /**
     * No size or depth quota, unlike the game's reader, which limits network NBT through an
     * accounter.
     */
    @Nullable public CompoundTag readNbt() {
        DataInput in = new ByteBufInputStream(source);
        try {
            byte id = in.readByte();
            if (id == Tag.TAG_END) return null;
            if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, got " + id);
            return (CompoundTag) Tag.read(id, in);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
