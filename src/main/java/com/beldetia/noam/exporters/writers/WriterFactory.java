/*
 * Static creators for the writer kinds: compact text, text indented with the given string per
 * level, or binary bytes. The private constructor prevents instances.
 */
package com.beldetia.noam.exporters.writers;

/**
 * Factory used when a new DocumentWriter instance is needed.
 */
public class WriterFactory {

    private WriterFactory() {
    }

    public static DocumentWriter stringBuilderWriter() {
        return new StringBuilderDocumentWriter();
    }

    public static DocumentWriter stringBuilderWriter(String indentation) {
        return new StringBuilderDocumentWriter(indentation);
    }

    public static DocumentWriter byteArrayWriter() {
        return new ByteArrayDocumentWriter();
    }
}
