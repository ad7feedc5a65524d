package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.Builder;
import com.beldetia.noam.tools.model.builders.PointBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Collects an objecttag element: its name, the contents of the text boxes inside it with the
 * location of the last one, and its positioning offset.
 */
class ObjectTagBuilder implements Builder<ObjectTag> {

    private static final String STEREO_LABEL_PROPERTY = "stereo";

    private String name;
    private final List<String> contents = new ArrayList<>();
    private Point contentLocation;
    private PointBuilder positioningOffsetBuilder;

    void setName(String name) {
        this.name = name;
    }

    void addContent(String content) {
        contents.add(content);
    }

    void setContentLocation(Point contentLocation) {
        this.contentLocation = contentLocation;
    }

    void setPositioningOffsetBuilder(PointBuilder positioningOffsetBuilder) {
        this.positioningOffsetBuilder = positioningOffsetBuilder;
    }

    Optional<PointBuilder> getPositioningOffsetBuilder() {
        return Optional.ofNullable(positioningOffsetBuilder);
    }

    /**
     * The tag named "stereo" holds the stereo label of the enclosing atom or bond.
     */
    boolean isStereoLabelProperty() {
        return STEREO_LABEL_PROPERTY.equals(name);
    }

    ObjectTag build() {
        ObjectTag objectTag = new ObjectTag(name);
        objectTag.setContents(contents);
        objectTag.setContentLocation(contentLocation);
        return objectTag;
    }
}
