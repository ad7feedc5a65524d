/*
 * Holds a named CDXML object tag with its content lines and location; GroupBuilderManager uses the
 * name tests to pick repetition labels and label placements.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;

import java.util.ArrayList;
import java.util.List;

class ObjectTag {

    private final String name;
    private List<String> contents;

    private Point contentLocation;

    public ObjectTag(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    /**
     * Both name tests are exact and case-sensitive.
     */
    boolean isBracketUsage() {
        return "bracketusage".equals(name);
    }

    boolean isPolymerRepeat() {
        return "polymerrepeat".equals(name);
    }

    void setContents(List<String> contents) {
        this.contents = contents;
    }

    /**
     * Returns a copy, so setContents must have been called first or the copy throws
     * NullPointerException.
     */
    public List<String> getContents() {
        return new ArrayList<>(contents);
    }

    void setContentLocation(Point contentLocation) {
        this.contentLocation = contentLocation;
    }

    Point getContentLocation() {
        return contentLocation;
    }
}
