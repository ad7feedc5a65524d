/*
 * Collects an atom id, a node type string and node references. build then turns them into a
 * MultiAttachment or a VariableAttachment, or into nothing when a part is missing.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.tools.model.builders.Builder;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

class AttachmentNodeBuilder implements Builder<AttachmentNode> {

    private static final String MULTI_ATTACHMENT = "MultiAttachment";
    private static final Set<String> NODE_TYPES = Set.of(MULTI_ATTACHMENT, "VariableAttachment");

    private String atomId;
    private String nodeType;
    private final ArrayList<String> nodeReferences = new ArrayList<>();

    public void setAtomId(String id) {
        this.atomId = Objects.requireNonNull(id, "atom id cannot be null");
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    void addNodeReference(String nodeReference){
        Objects.requireNonNull(nodeReference, "nodeReference cannot be null");
        nodeReferences.add(nodeReference);
    }

    Optional<AttachmentNode> build() {
        // Returns nothing unless the id is set, the type is one of the two accepted names, and at
        // least one reference was added.
        if (atomId == null || !isValidNodeType() || nodeReferences.isEmpty()) {
            return Optional.empty();
        }
        AttachmentNode result = nodeType.equalsIgnoreCase(MULTI_ATTACHMENT) ?
                new MultiAttachment(atomId) : new VariableAttachment(atomId);
        // The references are copied into the new node's own list, so later additions to this
        // builder do not reach the node.
        result.addNodeReferences(nodeReferences);
        return Optional.of(result);
    }

    private boolean isValidNodeType() {
        // The set lookup is case-sensitive: only the exact spellings "MultiAttachment" and
        // "VariableAttachment" pass.
        return nodeType != null && !nodeType.isEmpty() && NODE_TYPES.contains(nodeType);
    }

}
