/*
 * Template for writing an "n" element. export() writes the id, then the optional location,
 * NodeType and Attachments attributes, then any extra attributes from subclasses, all inside the
 * opening tag. Subclasses supply the reference id and override only the hooks they need, and each
 * hook by default writes nothing. When hasChildren() is true the element gets a body with indented
 * children; otherwise it is self-closed.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.geom.Point;

import java.util.Optional;

abstract class NodeExporter extends CdxmlExporterSupport implements Exporter {

    NodeExporter(CdxmlExporterContext context) {
        super(context);
    }

    @Override
    public void export() {
        exportNode();
    }

    protected void exportNode() {
        beginElement("n");
        // The written id is the context's id for the reference id, not the reference id itself.
        appendAttributeWithSpace("id", getContext().getIdFor(getReferenceId()));
        getLocation().ifPresent(this::appendLocationAttributeWithSpace);
        getNodeType().ifPresent(this::appendNodeType);
        getAttachments().ifPresent(this::appendAttachments);
        // Called last, so subclass attributes follow the standard ones and are still inside the
        // opening tag.
        appendAttributes();

        // hasChildren and exportChildren must be overridden together; overriding only
        // exportChildren writes nothing, because hasChildren defaults to false.
        if (hasChildren()) {
            endElement();
            increaseIndentLevel();
            exportChildren();
            decreaseIndentLevel();
            closeElement();
        } else {
            selfCloseElement();
        }
    }

    protected abstract String getReferenceId();

    protected Optional<Point> getLocation() {
        return Optional.empty();
    }

    protected Optional<String> getNodeType() {
        return Optional.empty();
    }

    protected Optional<String> getAttachments() {
        return Optional.empty();
    }

    protected void appendAttributes() {
    }

    protected boolean hasChildren() {
        return false;
    }

    protected void exportChildren() {
    }

    private void appendNodeType(String nodeType) {
        appendAttributeWithSpace("NodeType", nodeType);
    }

    private void appendAttachments(String attachments) {
        appendAttributeWithSpace("Attachments", attachments);
    }
}
