// Stand-in for Minecraft's PacketByteBuf (class_2540), over a plain byte buffer: only the calls
// the payload codecs use. Bytes are read back in the order they were written.
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 {
    private ByteBuffer bytes = ByteBuffer.allocate(64);
    private int readerIndex;

    // room for size more bytes at the end
    private ByteBuffer room(int size) {
        if (bytes.remaining() < size) {
            bytes = ByteBuffer.allocate(Math.max(bytes.capacity() * 2, bytes.position() + size)).put(bytes.flip());
        }
        return bytes;
    }

    // the index of the next size bytes to read
    private int take(int size) {
        if (readerIndex + size > bytes.position()) {
            throw new IndexOutOfBoundsException("Reading " + size + " bytes past the " + bytes.position() + " written");
        }
        readerIndex += size;
        return readerIndex - size;
    }

    public int readableBytes() {
        return bytes.position() - readerIndex;
    }

    public void writeInt(int value) {
        room(4).putInt(value);
    }

    public int readInt() {
        return bytes.getInt(take(4));
    }

    public void writeBoolean(boolean value) {
        room(1).put((byte) (value ? 1 : 0));
    }

    public boolean readBoolean() {
        return bytes.get(take(1)) != 0;
    }

    public void writeFloat(float value) {
        room(4).putFloat(value);
    }

    public float readFloat() {
        return bytes.getFloat(take(4));
    }

    // writeVarInt: seven bits a byte, lowest first; the top bit marks that more follow
    public void method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            room(1).put((byte) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        room(1).put((byte) value);
    }

    // readVarInt
    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = bytes.get(take(1));
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    // writeString: the UTF-8 length as a VarInt, then the bytes
    public void method_10814(String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        method_10804(utf8.length);
        room(utf8.length).put(utf8);
    }

    // readString
    public String method_19772() {
        int length = method_10816();
        return new String(bytes.array(), take(length), length, StandardCharsets.UTF_8);
    }

    // writeBlockPos
    public void method_10807(class_2338 pos) {
        writeInt(pos.method_10263());
        writeInt(pos.method_10264());
        writeInt(pos.method_10260());
    }

    // readBlockPos
    public class_2338 method_10811() {
        return new class_2338(readInt(), readInt(), readInt());
    }

    // writeUuid
    public void method_10797(UUID uuid) {
        room(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
    }

    // readUuid
    public UUID method_10790() {
        return new UUID(bytes.getLong(take(8)), bytes.getLong(take(8)));
    }
}
