package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a special node type which contains references to other atom nodes
 * (multi attachment or variable attachment).
 */
abstract class AttachmentNode {

    /**
     * Id of the attachment atom itself; referenced nodes are listed separately.
     */
    private final String atomId;
    private final List<String> nodeReferences = new ArrayList<>();
    private Point location;

    AttachmentNode(String atomId) {
        this.atomId = atomId;
    }

    void addNodeReferences(List<String> nodeReferences) {
        this.nodeReferences.addAll(nodeReferences);
    }

    String getAtomId() {
        return atomId;
    }

    /**
     * Returns the live list, so callers can change this node's references.
     */
    List<String> getNodeReferences() {
        return nodeReferences;
    }

    /**
     * Null until setLocation is called.
     */
    Point getLocation() {
        return location;
    }

    void setLocation(Point location) {
        this.location = location;
    }
}
