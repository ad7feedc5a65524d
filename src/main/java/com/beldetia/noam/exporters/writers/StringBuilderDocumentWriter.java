/*
 * Accumulates text in a StringBuilder, optionally pretty-printed. With a non-empty indentation
 * string, each line gets that string repeated once per indent level, appendLine ends lines with
 * the platform separator and appendSpace writes a space. Without one, the output is one unbroken
 * run. The newLine flag links these steps: the first append after a line ends writes the prefix.
 */
package com.beldetia.noam.exporters.writers;

public class StringBuilderDocumentWriter implements DocumentWriter {

    public static final String EMPTY_STRING = "";
    private static final String SYNTAX_SPACE = " ";

    private final StringBuilder stringBuilder;
    private int indentationLevel;

    /**
     * Starts true so the very first append is indented as well.
     */
    private boolean newLine = true;
    private String indentation = EMPTY_STRING;
    private String lineSeparator = EMPTY_STRING;
    private String space = EMPTY_STRING;

    public StringBuilderDocumentWriter() {
        this(EMPTY_STRING);
    }

    /**
     * Used by newInstance to keep the parent's indent level when no indentation string is set.
     */
    private StringBuilderDocumentWriter(int shiftIndentation) {
        this(EMPTY_STRING, shiftIndentation);
    }

    public StringBuilderDocumentWriter(String indentation) {
        this(indentation, 0);
    }

    private StringBuilderDocumentWriter(String indentation, int shiftIndentation) {
        this.stringBuilder = new StringBuilder();
        this.indentationLevel = shiftIndentation;
        configurePrettifying(indentation);
    }

    /**
     * If indentation is provided, the final string is formatted: line separators and whitespaces are inserted.
     * Otherwise no whitespace is inserted.
     *
     * @param indentation
     */
    private void configurePrettifying(String indentation) {
        if (indentation == null || indentation.isEmpty()) {
            return;
        }
        this.indentation = indentation;
        this.lineSeparator = System.lineSeparator();
        this.space = SYNTAX_SPACE;
    }

    @Override
    public void append(String str) {
        if (newLine) {
            // With indentation "  " at level 2, four spaces go before the first text of a line.
            stringBuilder.append(indentation.repeat(indentationLevel));
        }
        newLine = false;
        stringBuilder.append(str);
    }

    @Override
    public void appendSpace() {
        stringBuilder.append(space);
    }

    @Override
    public void appendSyntaxSpace() {
        // Unlike appendSpace, always writes a space, even when prettifying is off.
        stringBuilder.append(SYNTAX_SPACE);
    }

    @Override
    public void appendLine(String str) {
        append(str);
        stringBuilder.append(lineSeparator);
        newLine = true;
    }

    @Override
    public void append(double d) {
        append(String.valueOf(d));
    }

    @Override
    public void appendLine(double d) {
        append(d);
        stringBuilder.append(lineSeparator);
        newLine = true;
    }

    @Override
    public void append(int i) {
        append(String.valueOf(i));
    }

    @Override
    public void appendLine(int i) {
        append(i);
        stringBuilder.append(lineSeparator);
        newLine = true;
    }

    @Override
    public byte[] toByteArray() {
        return stringBuilder.toString().getBytes();
    }

    @Override
    public String toString() {
        return stringBuilder.toString();
    }

    @Override
    public boolean isEmpty() {
        return stringBuilder.isEmpty();
    }

    @Override
    public void increaseIndentLevel() {
        indentationLevel++;
    }

    @Override
    public void decreaseIndentLevel() {
        indentationLevel--;
        // Clamps at 0 so extra decreases never give repeat a negative count.
        if (indentationLevel < 0) {
            indentationLevel = 0;
        }
    }

    @Override
    public void close() {
        // do nothing
    }

    @Override
    public void append(DocumentWriter documentWriter) {
        // Appends the text as is, without the indentation prefix and without changing the newLine
        // flag.
        stringBuilder.append(documentWriter.toString());
    }

    @Override
    public DocumentWriter newInstance() {
        // The child starts at this writer's current level, so the text it builds lines up with the
        // parent's nesting.
        if (indentation.equals(EMPTY_STRING)) {
            return new StringBuilderDocumentWriter(indentationLevel);
        }
        return new StringBuilderDocumentWriter(indentation, indentationLevel);
    }
}
