package com.beldetia.noam.exporters;

import com.beldetia.noam.exporters.writers.DocumentWriter;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Objects;

/**
 * A support class provides common functionality for all exporters that use a {@code DocumentWriter} to construct
 * the exported text. This class provides operations for appending xml tags to the exported text.
 */
public abstract class XmlExporterSupport {

    protected final DocumentWriter writer;
    /**
     * Tracks the names of open elements so that closing tags come out in last-opened-first-closed
     * order.
     */
    private final Deque<String> openTags = new LinkedList<>();

    protected XmlExporterSupport(DocumentWriter writer) {
        this.writer = Objects.requireNonNull(writer, "writer cannot be null");
    }

    /**
     * Appends an opening tag for the element followed by any attributes.
     * After calling this method, clients are expected to call {@link #endElement()}
     * or {@link #selfCloseElement()} to finish appending the element.
     * @param name the name of the element to append
     */
    protected void beginElement(String name) {
        append("<");
        append(name);
        // Stays on the stack until selfCloseElement or closeElement pops it, so each begin needs
        // exactly one of those.
        openTags.push(name);
    }

    /**
     * Finishes the opening tag of an element already opened with
     *  {@link #beginElement(String)}.
     */
    protected void endElement() {
        // Leaves the element open; its contents follow and closeElement must end it later.
        endElementNoLineBreak();
        appendLine();
    }

    /**
     * Finishes the opening tag of an element already opened with
     *  {@link #beginElement(String)}.
     * Does not append a line separator.
     */
    protected void endElementNoLineBreak() {
        append(">");
    }

    /**
     * Appends the closing tag of a empty element already opened with
     * {@link #beginElement(String)}.
     */
    protected void selfCloseElement() {
        append("/>");
        appendLine();
        // Pops only after writing, so the stack still names this element while its tag is being
        // finished.
        openTags.pop();
    }

    /**
     * Appends a closing tag for the most recently opened element.
     */
    protected void closeElement() {
        closeElementNoLineBreak();
        appendLine();
    }

    /**
     * Appends a closing tag for the most recently opened element.
     * Does not append a line separator.
     */
    protected void closeElementNoLineBreak() {
        append("</");
        // Throws NoSuchElementException if no element is open, which signals a missing
        // beginElement.
        append(openTags.pop());
        append(">");
    }

    /**
     * Appends a space that separates xml attributes and then the attribute to the exported text.
     * @param name the name of the attribute
     * @param value the value of the attribute
     */
    protected void appendAttributeWithSpace(final String name, final String value) {
        appendSpace();
        appendAttribute(name, value);
    }

    /**
     * Appends a space that separates xml attributes and then the attribute to the exported text.
     * @param name the name of the attribute
     * @param value the value of the attribute
     */
    protected void appendAttributeWithSpace(final String name, final int value) {
        appendSpace();
        appendAttribute(name, value);
    }

    /**
     * Appends a space that separates xml attributes and then the attribute to the exported text.
     * @param name the name of the attribute
     * @param value the value of the attribute
     */
    protected void appendAttributeWithSpace(final String name, final double value) {
        appendSpace();
        appendAttribute(name, value);
    }

    /**
     * Appends a space used syntactically between a tag name and its attributes.
     */
    protected void appendSpace() {
        writer.appendSyntaxSpace();
    }

    /**
     * Increases the indentation level of exported xml contents.
     */
    protected void increaseIndentLevel() {
        writer.increaseIndentLevel();
    }

    /**
     * Decreases the indentation level of exported xml contents.
     */
    protected void decreaseIndentLevel() {
        writer.decreaseIndentLevel();
    }

    /**
     * Appends the given string to the exported xml contents.
     * This method does not append a line separator.
     * @param string the string to append
     */
    protected void append(final String string) {
        writer.append(string);
    }

    /**
     * Appends the given string to the exported xml contents followed by a line separator.
     * @param string the string to append
     */
    protected void appendLine(final String string) {
        writer.appendLine(string);
    }

    /**
     * Appends a line separator to the exported xml contents.
     */
    protected void appendLine() {
        writer.appendLine("");
    }

    private void appendAttribute(String name, String value) {
        append(name);
        append("=");
        // The value is written as given, with no escaping of quotes, ampersands or angle brackets.
        append("\"");
        append(value);
        append("\"");
    }

    private void appendAttribute(String name, int value) {
        appendAttribute(name, String.valueOf(value));
    }

    private void appendAttribute(String name, double value) {
        // Uses Java's default double text, so for example 1.0 is written as "1.0" and very large
        // values use exponent form.
        appendAttribute(name, String.valueOf(value));
    }
}
