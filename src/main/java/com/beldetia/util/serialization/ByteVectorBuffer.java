/*
 * Serializes primitives, byte and int arrays and strings into a growable byte array and reads them
 * back, using one ByteBuffer view over that array as the shared cursor. Each put first grows the
 * array when the write would pass its end, re-wrapping it and restoring the position, while gets
 * never grow and throw BufferUnderflowException past the end. Integers and lengths can be written
 * in a variable form of one to five bytes, with -1 as the length of a null array or string.
 * Nothing in the bytes records types, so reads must repeat the writes' order, starting from
 * position 0 or from a buffer built on toArray's result.
 */
package com.beldetia.util.serialization;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Custom ByteBuffer-like utility class enabling dynamic increment of size
 * and compact writing/reading of integers
 */
public class ByteVectorBuffer {
    private static final int INITIAL_CAPACITY = 10;
    /**
     * Growth example: capacity 10 becomes 15, unless the needed size is larger.
     */
    private static final double CAPACITY_INCREAMENT_FACTOR = 1.5;
    private static final Charset CHARSET = StandardCharsets.UTF_8;
    /**
     * Equals the -1 length that the array and string writers emit for null.
     */
    public static final int NULL_INDICATOR = -1;
    /**
     * Always the array that buffer wraps; both are replaced together on growth.
     */
    private byte[] data;
    private ByteBuffer buffer;
    
    public ByteVectorBuffer() {
        data = new byte[INITIAL_CAPACITY];
        buffer = ByteBuffer.wrap(data);
    }

    /**
     * Wraps the caller's array at position 0, so writes change it until a growth switches to a
     * copy.
     */
    public ByteVectorBuffer(byte[] array) {
        data = array;
        buffer = ByteBuffer.wrap(array);
    }
    
    /**
     * Example: length 10, position 8, putInt needs 12, so max(15, 12) = 15. Wrapping the copy
     * resets the position to 0, and restoring it keeps the next write from overwriting earlier
     * bytes.
     */
    public void ensureCapacity(int minCapacity) {
        if (minCapacity > data.length) {
            int newCapacity = Math.max((int) (data.length * CAPACITY_INCREAMENT_FACTOR), minCapacity);
            int pos = buffer.position();
            data = Arrays.copyOf(data, newCapacity);
            buffer = ByteBuffer.wrap(data);
            buffer.position(pos);
        }
    }

    public int position() {
        return buffer.position();
    }
    
    public void position(int pos) {
        buffer.position(pos);
    }
    
    /**
     * The limit is the array length, so this counts room up to the array's end, not bytes written.
     */
    public int remaining() {
        return buffer.remaining();
    }

    public int capacity() {
        return buffer.capacity();
    }

    public ByteVectorBuffer putByte(byte b) {
        ensureCapacity(buffer.position() + 1);
        buffer.put(b);
        return this;
    }

    public ByteVectorBuffer putChar(char c) {
        ensureCapacity(buffer.position() + 2);
        buffer.putChar(c);
        return this;
    }

    public ByteVectorBuffer putShort(short value) {
        ensureCapacity(buffer.position() + 2);
        buffer.putShort(value);
        return this;
    }

    public ByteVectorBuffer putInt(int value) {
        ensureCapacity(buffer.position() + 4);
        buffer.putInt(value);
        return this;
    }

    public ByteVectorBuffer putLong(long value) {
        ensureCapacity(buffer.position() + 8);
        buffer.putLong(value);
        return this;
    }

    public ByteVectorBuffer putFloat(float value) {
        ensureCapacity(buffer.position() + 4);
        buffer.putFloat(value);
        return this;
    }
    
    public ByteVectorBuffer putDouble(double value) {
        ensureCapacity(buffer.position() + 8);
        buffer.putDouble(value);
        return this;
    }

    public byte getByte() {
        return buffer.get();
    }
    
    public char getChar() {
        return buffer.getChar();
    }

    public short getShort() {
        return buffer.getShort();
    }

    public int getInt() {
        return buffer.getInt();
    }

    public long getLong() {
        return buffer.getLong(); 
    }

    public float getFloat() {
        return buffer.getFloat();
    }

    public double getDouble() {
        return buffer.getDouble();
    }

    /**
     * Reserves the five-byte worst case first. Non-negative values under 128 take one byte;
     * otherwise the first byte's leading ones give the length, the next bit the sign, and the
     * magnitude follows big-endian. Example: 300 gives 0x81 (0x80 | 300 >> 8) then 0x2C (300 &
     * 0xFF); -1 gives 0xA0, 0x01.
     */
    public ByteVectorBuffer putCompactInt(int value) {
        ensureCapacity(buffer.position() + 5);

        if (value >= 0 && value < 128) {
            // One byte (starts with 0)
            buffer.put((byte)value);
        } else {
            // Preparing variables:
            int abs = Math.abs(value);
            int sign = value >= 0 ? 0 : 1;

            // Math.abs(Integer.MIN_VALUE) stays negative, so it and any magnitude of 2^27 or more
            // take a marker byte plus four raw bytes.
            if (value == Integer.MIN_VALUE || abs >= (1 << 27)) {
                // 4+ byte (starts with 11110)
                buffer.put((byte)0b1111_0000);
                buffer.putInt(value);
            } else if (abs < (1 << 13)) {
                // 2 bytes (starts with 10)
                buffer.put((byte)(0b1000_0000 | (sign << 5) | (abs >> 8)));
                // Thirteen magnitude bits: five in the first byte under the sign bit, eight here.
                buffer.put((byte)(abs & 0xFF));
            } else if (abs < (1 << 20)) {
                // 3 bytes (starts with 110)
                buffer.put((byte)(0b1100_0000 | (sign << 4) | (abs >> 16)));
                // Twenty magnitude bits: four in the first byte, sixteen in these two.
                buffer.put((byte)((abs >> 8) & 0xFF));
                buffer.put((byte)(abs & 0xFF));
            } else {
                // 4 bytes (starts with 1110)
                buffer.put((byte)(0b1110_0000 | (sign << 3) | (abs >> 24)));
                buffer.put((byte)((abs >> 16) & 0xFF));
                buffer.put((byte)((abs >> 8) & 0xFF));
                buffer.put((byte)(abs & 0xFF));
            }
        }
        return this;
    }

    /**
     * Mirrors putCompactInt by testing the first byte's leading bits from shortest form to
     * longest.
     */
    public int getCompactInt() {
        byte b = buffer.get();

        if ((b & 0b1000_0000) == 0) {
            // One byte (starts with 0)
            return b;
        } else if ((b & 0b1100_0000) == 0b1000_0000) {
            // 2 bytes (starts with 10)
            int abs = ((b & 0b0001_1111) << 8) | (buffer.get() & 0xFF);
            // Bit 5 holds the sign written by the two-byte form.
            return ((b & 0b0010_0000) == 0) ? abs : -abs;
        } else if ((b & 0b1110_0000) == 0b1100_0000 ) {
            // 3 bytes (starts with 110)
            int abs = ((b & 0b0000_1111) << 16) 
                    | ((buffer.get() & 0xFF) << 8)
                    | (buffer.get() & 0xFF);
            return ((b & 0b0001_0000) == 0) ? abs : -abs;
        } else if ((b & 0b1111_0000) == 0b1110_0000 ) {
            // 4 bytes (starts with 1110)
            int abs = ((b & 0b0000_0111) << 24) 
                    | ((buffer.get() & 0xFF) << 16)
                    | ((buffer.get() & 0xFF) << 8)
                    | (buffer.get() & 0xFF);
            // Any first byte beginning 1111 falls to the flat branch, though the writer only emits
            // 0xF0.
            return ((b & 0b0000_1000) == 0) ? abs : -abs;
        } else {
            // Flat int (starts with 1111)
            return buffer.getInt();
        }
    }

    public ByteVectorBuffer putBoolean(boolean value) {
        putByte(value ? (byte)1 : (byte)0);
        return this;
    }

    /**
     * Only the byte 1 reads as true; any other value is false.
     */
    public boolean getBoolean() {
        return buffer.get() == (byte)1;
    }

    /**
     * An empty array writes just the length byte 0, which stays distinct from null's -1.
     */
    public ByteVectorBuffer putByteArray(byte[] array) {
        if (array == null) {
            putCompactInt(-1);
        } else {
            putCompactInt(array.length);
            ensureCapacity(buffer.position() + array.length);
            for (byte value : array) {
                buffer.put(value);
            }
        }
        return this;
    }
    
    public byte[] getByteArray() {
        int length = getCompactInt();
        if (length == -1) {
            return null;
        }

        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = buffer.get();
        }
        return result;
    }

    /**
     * Each element grows the buffer itself, since compact sizes are unknown in advance.
     */
    public ByteVectorBuffer putIntArray(int[] array) {
        if (array == null) {
            putCompactInt(-1);
        } else {
            putCompactInt(array.length);
            for (int value : array) {
                putCompactInt(value);
            }
        }
        return this;
    }

    public int[] getIntArray() {
        int length = getCompactInt();
        if (length == -1) {
            return null;
        }
        
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = getCompactInt();
        }
        return result;
    }
    
    /**
     * The prefix counts UTF-8 bytes, not chars, so a two-byte character adds 2.
     */
    public ByteVectorBuffer putString(String str) {
        if (str == null) {
            putByteArray(null);
        } else {
            putByteArray(str.getBytes(CHARSET));
        }
        return this;
    }

    public String getString() {
        byte[] bytes = getByteArray();
        return (bytes != null) ? new String(bytes, CHARSET) : null;
    }
    
    public byte[] toArray() {
        // Copies only up to the position, so call it after writing and before moving the cursor
        // back.
        return Arrays.copyOf(data, buffer.position());
    }

    @Override
    public String toString() {
        // Prints the whole backing array, including unused capacity past the position.
        return "ByteVectorBuffer[pos=" + buffer.position()
                + ", data=" + Arrays.toString(data) + "]";
    }

}
