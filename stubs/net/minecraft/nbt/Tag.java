// Stand-in for Minecraft's NBT tag: ids and binary format.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_END = 0;
    int TAG_INT = 3;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    byte getId();
    Tag copy();
    String getAsString();

    /** Writes the payload (no id, no name). */
    void write(DataOutput out) throws IOException;

    /** Stand-in: reads the payload of a tag whose id was already read. */
    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case TAG_INT -> IntTag.valueOf(in.readInt());
            case TAG_STRING -> StringTag.valueOf(in.readUTF());
            case TAG_LIST -> ListTag.read(in);
            case TAG_COMPOUND -> CompoundTag.read(in);
            // Other ids fail here; Minecraft reads every tag type.
            default -> throw new IOException("Unsupported NBT tag id " + id);
        };
    }
}
