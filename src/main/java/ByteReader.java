/**
 * Reads little-endian binary data: bytes, shorts (16-bit) and ints (32-bit) from a byte[].
 */
public class ByteReader {
    /**
     * Index of the next byte to read. Every read advances it by the bytes it consumes.
     */
    private int position;

    public void setPosition(int pos) {
        this.position = pos;
    }

    public int getPosition() {
        return this.position;
    }

    public byte readByte(byte[] data) {
        return data[this.position++];
    }

    public short readShort(byte[] data) {
        int b1 = data[this.position++] & 0xFF;
        int b2 = data[this.position++] & 0xFF;
        // For example, bytes 0x34, 0x12 give 0x1234. The cast keeps the sign, so SpriteAtlas masks
        // counts with 0xFFFF to read them as unsigned.
        return (short)(b1 | (b2 << 8));
    }

    public int readInt(byte[] data) {
        int b1 = data[this.position++] & 0xFF;
        int b2 = data[this.position++] & 0xFF;
        int b3 = data[this.position++] & 0xFF;
        int b4 = data[this.position++] & 0xFF;
        return b1 | (b2 << 8) | (b3 << 16) | (b4 << 24);
    }
}
