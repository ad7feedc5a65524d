package beldetia.markush.graph;

import beldetia.markush.MarkushFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * A varying part of a Markush structure in the {@link ExpansionGraph}: the feature, with one
 * structure node for each of its alternatives (R-group members, atom list elements) or the one
 * structure node that is repeated (link nodes, repeating units).
 */
public class FeatureNode {

    private final MarkushFeature feature;
    private final List<StructureNode> structureNodes = new ArrayList<StructureNode>();

    FeatureNode(MarkushFeature feature) {
        this.feature = feature;
    }

    void addStructureNode(StructureNode node) {
        structureNodes.add(node);
    }

    /**
     * @return the Markush feature this node stands for
     */
    public MarkushFeature getFeature() {
        return feature;
    }

    public int getStructureNodeCount() {
        return structureNodes.size();
    }

    public StructureNode getStructureNode(int i) {
        return structureNodes.get(i);
    }

    @Override
    public String toString() {
        return feature + structureNodes.toString();
    }
}
