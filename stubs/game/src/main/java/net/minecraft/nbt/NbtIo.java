// Plain stand-in of the game for this build: gzip-compressed binary NBT files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    /** Writes the tag as a root compound with an empty name, big-endian, gzip-compressed. */
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            out.writeByte(10);
            out.writeUTF("");
            writePayload(tag, out);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            byte id = in.readByte();
            if (id != 10) throw new IOException("Root tag must be a compound, was id " + id);
            in.readUTF();
            return (CompoundTag) readPayload(id, in, 0);
        }
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof ByteTag t) out.writeByte(t.value());
        else if (tag instanceof IntTag t) out.writeInt(t.value());
        else if (tag instanceof LongTag t) out.writeLong(t.value());
        else if (tag instanceof FloatTag t) out.writeFloat(t.value());
        else if (tag instanceof DoubleTag t) out.writeDouble(t.value());
        else if (tag instanceof StringTag t) out.writeUTF(t.value());
        else if (tag instanceof IntArrayTag t) {
            int[] a = t.getAsIntArray();
            out.writeInt(a.length);
            for (int v : a) out.writeInt(v);
        } else if (tag instanceof ListTag t) {
            byte type = t.getElementType();
            out.writeByte(type);
            out.writeInt(t.size());
            for (int i = 0; i < t.size(); i++) writePayload(t.get(i), out);
        } else if (tag instanceof CompoundTag t) {
            for (String key : t.keySet()) {
                Tag e = t.get(key);
                out.writeByte(e.getId());
                out.writeUTF(key);
                writePayload(e, out);
            }
            out.writeByte(0);
        } else throw new IOException("Unsupported tag " + tag.getClass().getName());
    }

    private static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tag nested too deep");
        switch (id) {
            case 1: return new ByteTag(in.readByte());
            case 3: return new IntTag(in.readInt());
            case 4: return new LongTag(in.readLong());
            case 5: return new FloatTag(in.readFloat());
            case 6: return new DoubleTag(in.readDouble());
            case 8: return new StringTag(in.readUTF());
            case 11: {
                int n = in.readInt();
                if (n < 0) throw new IOException("Negative array length");
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case 9: {
                byte type = in.readByte();
                int n = in.readInt();
                if (n < 0 || (type == 0 && n > 0)) throw new IOException("Bad list header");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(type, in, depth + 1));
                return list;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.put(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            // The game also reads short (2), byte array (7) and long array (12) tags; here those
            // ids fail with an IOException.
            default: throw new IOException("Unsupported tag id " + id);
        }
    }
}
