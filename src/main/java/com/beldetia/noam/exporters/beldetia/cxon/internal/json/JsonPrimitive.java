package com.beldetia.noam.exporters.beldetia.cxon.internal.json;

import com.beldetia.noam.exporters.writers.DocumentWriter;

/**
 * A single JSON value. Strings are written quoted and escaped; numbers, booleans and any other
 * object are written as their text, unquoted.
 */
public class JsonPrimitive implements JsonValue {

    private final String text;

    public JsonPrimitive(String value) {
        this.text = null == value ? "null" : quote(value);
    }

    public JsonPrimitive(int value) {
        this.text = String.valueOf(value);
    }

    public JsonPrimitive(double value) {
        this.text = String.valueOf(value);
    }

    public JsonPrimitive(boolean value) {
        this.text = String.valueOf(value);
    }

    /**
     * Writes the object's text as it is, so a string passed as an Object, such as calculation
     * results already in JSON, is written unquoted.
     */
    public JsonPrimitive(Object value) {
        this.text = String.valueOf(value);
    }

    @Override
    public void print(final DocumentWriter writer) {
        writer.append(text);
    }

    private static String quote(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2).append('"');
        for (char c : value.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
            }
        }
        return sb.append('"').toString();
    }
}
