/*
 * Collects output as raw bytes in an in-memory stream. Strings are written as bytes of the
 * platform default charset and ints as two bytes, low byte first, while doubles and all spacing
 * and indentation calls write nothing. I/O errors are logged and swallowed, so callers never see
 * them.
 */
package com.beldetia.noam.exporters.writers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteArrayDocumentWriter implements DocumentWriter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ByteArrayDocumentWriter.class);

    /**
     * Holds every byte written; toByteArray returns its content and isEmpty checks its size.
     */
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    @Override
    public boolean isEmpty() {
        return 0 == baos.size();
    }

    @Override
    public void increaseIndentLevel() {
        //do nothing
    }

    @Override
    public void decreaseIndentLevel() {
        //do nothing
    }

    @Override
    public void append(String str) {
        try {
            baos.write(str.getBytes());
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
        }
    }

    @Override
    public void appendSpace() {
        //do nothing
    }

    @Override
    public void appendSyntaxSpace() {
        //do nothing
    }

    /**
     * No line terminator is added, so this is the same as append(String).
     */
    @Override
    public void appendLine(String str) {
        append(str);
    }

    @Override
    public void append(double d) {
        //do nothing
    }

    @Override
    public void appendLine(double d) {
        // Delegates to append(double), so nothing is written.
        append(d);
    }

    @Override
    public void append(int i) {
        // Uses a two-byte little-endian encoding: 300 gives 44 then 1, and values under 256 get a
        // zero high byte. The cast keeps only the low 8 bits of i / 256, so values from 65536 up
        // lose their upper bits.
        byte[] bytes = new byte[2];
        bytes[0] = (byte)(i % 256);
        if(i < 256) {
            bytes[1] = 0;
        } else {
            bytes[1] = (byte) (i / 256);
        }
        try {
            baos.write(bytes);
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
        }
    }

    @Override
    public void appendLine(int i) {
        append(i);
    }

    @Override
    public byte[] toByteArray() {
        try {
            baos.flush();
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
        }
        return baos.toByteArray();
    }

    @Override
    public void close() {
        try {
            baos.close();
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
        }
    }

    @Override
    public void append(DocumentWriter documentWriter) {
        // Another byte writer's bytes are copied byte for byte; other writers are appended via
        // their toString.
        if (documentWriter instanceof ByteArrayDocumentWriter) {
            try {
                baos.write(((ByteArrayDocumentWriter) documentWriter).toByteArray());
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            }
            return;
        }
        append(documentWriter.toString());
    }

    @Override
    public DocumentWriter newInstance() {
        return new ByteArrayDocumentWriter();
    }
}
