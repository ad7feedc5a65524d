/*
 * Property whose 16-bit integer selects a NodeType; adding it to a CdxNode records the property
 * and then sets the node's type from that integer through NodeType.valueOf.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.properties;

import com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects.CdxNode;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects.CdxObject;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.types.CdxInt16;

public class CdxNodeType extends CdxProperty {

    CdxNodeType(char tagId, CdxInt16 value) {
        super(tagId, value);
    }

    @Override
    public CdxInt16 getCDXTypeValue() {
        return (CdxInt16) super.getCDXTypeValue();
    }

    @Override
    public void addTo(CdxObject containingObject) {
        super.addTo(containingObject);
        if (containingObject instanceof CdxNode node) {
            // An integer with no matching constant, such as 14, makes valueOf throw; the property
            // is already in the list when that exception escapes.
            node.setNodeType(NodeType.valueOf(getCDXTypeValue().getShortValue()));
        }
    }

    public static enum NodeType {
        UNSPECIFIED(0),
        ELEMENT(1),
        ELEMENT_LIST(2),
        ELEMENT_LIST_NICKNAME(3),
        NICKNAME(4),
        FRAGMENT(5),
        FORMULA(6),
        GENERIC_NICKNAME(7),
        ANONYMOUS_ALTERNATIVE_GROUP(8),
        NAMED_ALTERNATIVE_GROUP(9),
        MULTI_ATTACHMENT(10),
        VARIABLE_ATTACHMENT(11),
        EXTERNAL_CONNECTION_POINT(12),
        LINK_NODE(13);

        private int value;

        private NodeType(int nodeValue) {
            this.value = nodeValue;
        }

        public static NodeType getDefault() {
            return NodeType.ELEMENT;
        }

        /**
         * Linear search over the declared constants that compares their stored codes, not their
         * ordinals, so 5 returns FRAGMENT. An unknown code throws IllegalArgumentException instead
         * of returning null.
         */
        public static NodeType valueOf(int nodeValue) {
            for (NodeType nodeType : NodeType.values()) {
                if (nodeType.value == nodeValue) {
                    return nodeType;
                }
            }
            throw new IllegalArgumentException("Illegal value for NodeType ("+nodeValue+")");
        }
    }
}
