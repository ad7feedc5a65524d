/*
 * Writes an objecttag element whose start tag carries a fresh id, optional offset positioning and
 * a name, then nests the formatted label for the tag's texts one indent level deeper. export must
 * run open, texts and close in that order, because the indent level raised after the start tag is
 * lowered again just before the element is closed. Calling contentPositioning before export moves
 * the tag's location from the PositioningOffset attribute onto the nested label.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;

/**
 * Converts an object tag.
 */
class ObjectTagExporter extends CdxmlExporterSupport implements Exporter {

    private final ObjectTag objectTag;
    /**
     * Off by default; when set, the location goes to the label exporter instead of being written
     * as an offset attribute.
     */
    private boolean contentPositioning = false;

    ObjectTagExporter(ObjectTag objectTag, CdxmlExporterContext context) {
        super(context);
        this.objectTag = objectTag;
    }

    @Override
    public void export() {
        openObjectTag();
        appendFormattedTexts();
        closeObjectTag();
    }

    private void openObjectTag() {
        beginElement("objecttag");
        appendId();
        appendPositioning();
        appendName();
        endElement();

        increaseIndentLevel();
    }

    private void appendName() {
        String name = objectTag.getName();
        appendAttributeWithSpace("Name", null != name ? name : "unknown");
    }

    private void appendId() {
        appendAttributeWithSpace("id", getContext().getNextId());
    }

    private void appendPositioning() {
        // With no location neither positioning attribute is written; in content positioning mode
        // PositioningType is still written, but without an offset.
        if (null != objectTag.getLocation()) {
            appendAttributeWithSpace("PositioningType", "offset");
            if (!contentPositioning) {
                appendAttributeWithSpace("PositioningOffset", get2DPointWithSpace(objectTag.getLocation()));
            }
        }
    }

    private void closeObjectTag() {
        decreaseIndentLevel();
        closeElement();
    }

    private void appendFormattedTexts() {
        FormattedLabelExporter formattedLabelExporter = new FormattedLabelExporter(objectTag.getTexts(),
                objectTag.getColor(), getContext());
        if (contentPositioning) {
            formattedLabelExporter.setLocation(objectTag.getLocation());
        }
        formattedLabelExporter.export();
    }

    public void contentPositioning() {
        contentPositioning = true;
    }
}
