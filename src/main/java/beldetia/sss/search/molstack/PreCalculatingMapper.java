/*
 * Runs the inherited layer-by-layer mapping once, at construction, over every source index 0..n-1,
 * and stores the result as a table. getIndex, and the inherited rearrange that calls it, then read
 * the table, and return -1 for indices outside the source range. Later changes to layer maps do
 * not reach the table.
 */
package beldetia.sss.search.molstack;

import beldetia.sss.search.molstack.MolStack.Direction;

import java.util.Arrays;
import java.util.List;

class PreCalculatingMapper extends DefaultMolStackMapper {
    private final int[] sourceToTargetMap;

    PreCalculatingMapper(List<MoleculeLayer> layers, Direction direction) {
        super(layers, direction);
        int sourceMolSize = getSourceLayerSize();
        int[] nodeIndexes = new int[sourceMolSize];
        for (int i = 0; i < sourceMolSize; i++) {
            nodeIndexes[i] = i;
        }
        sourceToTargetMap = getIndexes(nodeIndexes);
    }

    @Override
    public int getIndex(int atomIndex) {
        return atomIndex >= 0 && atomIndex < sourceToTargetMap.length ? sourceToTargetMap[atomIndex] : -1;
    }

    @Override
    public String toString() {
        return Arrays.toString(sourceToTargetMap);
    }
}
