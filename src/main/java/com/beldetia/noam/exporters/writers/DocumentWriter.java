/*
 * Output sink that exporters fill piece by piece, as text or as bytes. newInstance gives an empty
 * writer of the same kind, so parts can be built separately and joined with
 * append(DocumentWriter).
 */
package com.beldetia.noam.exporters.writers;

/**
 * Writer used to build the final document.
 */
public interface DocumentWriter {

    boolean isEmpty();

    void increaseIndentLevel();

    void decreaseIndentLevel();

    void append(final String str);

    void appendSpace();

    void appendSyntaxSpace();

    void appendLine(final String str);

    void append(final double d);

    void appendLine(final double d);

    void append(final int i);

    void appendLine(final int i);

    byte[] toByteArray();

    @Override
    String toString();

    void close();

    void append(DocumentWriter documentWriter);

    DocumentWriter newInstance();
}
