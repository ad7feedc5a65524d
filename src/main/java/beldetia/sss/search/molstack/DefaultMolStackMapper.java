/*
 * Maps atom indices from one end of a run of adjacent stack layers to the other by applying each
 * layer's map in turn. FORWARD runs use the forward maps of all but the top layer. BACKWARD runs
 * reverse the layers and use the backward maps of all but the lowest. A layer with no map passes
 * indices through unchanged.
 */
package beldetia.sss.search.molstack;

import static beldetia.sss.search.molstack.MolStack.Direction.BACKWARD;

import beldetia.sss.search.molstack.MolStack.Direction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements {@link MolStackMapper} to transform atomIndices. Used by PreCalculatingMapper to create preCalculated
 * mappings.
 */
public class DefaultMolStackMapper implements MolStackMapper {
    private final List<MoleculeLayer> layers;
    private final Direction direction;

    /**
     * Copying fixes the mapper's layer sequence and lets the BACKWARD reversal leave the caller's
     * list untouched; after reversal, index 0 is always the source layer.
     */
    public DefaultMolStackMapper(List<MoleculeLayer> layers, Direction direction) {
        this.layers = new ArrayList<>(layers);
        this.direction = direction;
        if (direction == BACKWARD) {
            Collections.reverse(this.layers);
        }
    }

    @Override
    public int getIndex(int atomIndex) {
        return getIndexes(new int[]{atomIndex})[0];
    }

    @Override
    public final int[] getIndexes(int[] atomIndexes) {
        int[] transformedIndexes = atomIndexes.clone();
        // The last layer is the target, so its map is never read; a one-layer list returns the
        // indices unchanged.
        for (int currentLayerIndex = 0; currentLayerIndex < layers.size() - 1; currentLayerIndex++) {
            MoleculeLayer currentMoleculeLayer = layers.get(currentLayerIndex);
            for (int i = 0; i < transformedIndexes.length; i++) {
                // Once an index becomes -1 it stays -1 through the remaining layers.
                if (transformedIndexes[i] != -1) {
                    transformedIndexes[i] = currentMoleculeLayer.map(transformedIndexes[i], direction);
                }
            }
        }
        return transformedIndexes;
    }

    @Override
    public int[] rearrange(int[] array, int missingValue) {
        int[] rearranged = new int[getTargetLayerSize()];
        Arrays.fill(rearranged, missingValue);
        // Example: map [2,-1,0], array [a,b,c] and missing value m give [c,m,a]; when two sources
        // share a target, the later source wins.
        for (int i = 0; i < array.length; i++) {
            if (getIndex(i) != -1) {
                rearranged[getIndex(i)] = array[i];
            }
        }
        return rearranged;
    }

    @Override
    public int getSourceLayerSize() {
        return layers.get(0).getMolSize();
    }

    @Override
    public int getTargetLayerSize() {
        return layers.get(layers.size() - 1).getMolSize();
    }
}
