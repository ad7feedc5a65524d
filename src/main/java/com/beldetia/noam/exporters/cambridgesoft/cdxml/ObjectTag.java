/*
 * Holds the parts of an object tag: a location, a non-empty list of formatted text runs, a name
 * and a color. The shorter constructors leave location, name or color null and all delegate to the
 * four-argument one. That constructor rejects a null or empty text list with
 * IllegalArgumentException. The getters return fields directly, except getTexts.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.text.FormattedText;

import java.util.ArrayList;
import java.util.List;

class ObjectTag {

    private final Point location;
    private final List<FormattedText> texts;
    private final String name;
    private final Color color;

    ObjectTag(final List<FormattedText> texts) {
        this(null, texts, null, null);
    }

    ObjectTag(final List<FormattedText> texts, final String name) {
        this(null, texts, name, null);
    }

    ObjectTag(final Point location, final List<FormattedText> texts, final String name) {
        this(location, texts, name, null);
    }

    ObjectTag(final Point location, final List<FormattedText> texts, final String name, final Color color) {
        this.location = location;
        this.texts = validateTexts(texts);
        this.name = name;
        this.color = color;
    }

    /**
     * Returns the same list it was given, so the tag stores the caller's list itself rather than a
     * copy.
     */
    private List<FormattedText> validateTexts(final List<FormattedText> texts) {
        if (null == texts || texts.isEmpty()) {
            throw new IllegalArgumentException("A text object must contain at least one s subobject.");
        }

        return texts;
    }

    public Point getLocation() {
        return location;
    }

    /**
     * Returns a new list on each call, so changes made by the caller do not reach the stored list.
     */
    public List<FormattedText> getTexts() {
        return new ArrayList<>(texts);
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }
}
