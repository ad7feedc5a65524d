/*
 * Writes one property value as a one-byte type tag followed by its payload, and reads it back as
 * the matching boxed value, String or byte array. Both methods use the same ByteVectorBuffer, so
 * the tags in writeProperty and readProperty must stay identical.
 */
package com.beldetia.util.serialization;

public class PropertySerializer {

    private final ByteVectorBuffer buffer;

    /**
     * Booleans carry their value in the tag itself and write no payload.
     */
    private static final byte BOOLEAN_TYPE_FALSE = 0;
    private static final byte BOOLEAN_TYPE_TRUE = 1;
    private static final byte INTEGER_TYPE = (byte) 2;
    private static final byte LONG_TYPE = (byte) 3;
    private static final byte FLOAT_TYPE = (byte) 4;
    private static final byte DOUBLE_TYPE = (byte) 5;
    private static final byte STRING_TYPE = (byte) 6;
    private static final byte BYTE_ARRAY_TYPE = (byte) 7;

    public PropertySerializer(ByteVectorBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Accepts only Boolean, Integer, Long, Float, Double, String and byte[]; anything else, null
     * included, throws before any byte is written.
     */
    public void writeProperty(Object value) {
        if (value instanceof Boolean) {
            buffer.putByte((Boolean) value ? BOOLEAN_TYPE_TRUE : BOOLEAN_TYPE_FALSE);
        } else if (value instanceof Integer) {
            buffer.putByte(INTEGER_TYPE);
            // Integers use the compact form, unlike Long values, which go through putLong.
            buffer.putCompactInt((Integer) value);
        } else if (value instanceof Long) {
            buffer.putByte(LONG_TYPE);
            buffer.putLong((Long) value);
        } else if (value instanceof Float) {
            buffer.putByte(FLOAT_TYPE);
            buffer.putFloat((Float) value);
        } else if (value instanceof Double) {
            buffer.putByte(DOUBLE_TYPE);
            buffer.putDouble((Double) value);
        } else if (value instanceof String) {
            buffer.putByte(STRING_TYPE);
            buffer.putString((String) value);
        } else if (value instanceof byte[]) {
            buffer.putByte(BYTE_ARRAY_TYPE);
            buffer.putByteArray((byte[]) value);
        } else {
            throw new IllegalArgumentException("Illegal atom property: " + value);
        }
    }

    /**
     * An unknown tag throws after the tag byte has been consumed, so the buffer position has
     * already moved past it.
     */
    public Object readProperty() {
        byte type = buffer.getByte();
        switch (type) {
            case BOOLEAN_TYPE_FALSE:
                return Boolean.FALSE;
            case BOOLEAN_TYPE_TRUE:
                return Boolean.TRUE;
            case INTEGER_TYPE:
                return buffer.getCompactInt();
            case LONG_TYPE:
                return buffer.getLong();
            case FLOAT_TYPE:
                return buffer.getFloat();
            case DOUBLE_TYPE:
                return buffer.getDouble();
            case STRING_TYPE:
                return buffer.getString();
            case BYTE_ARRAY_TYPE:
                return buffer.getByteArray();
            default:
                throw new IllegalArgumentException("Unknown property type");
        }
    }

}
