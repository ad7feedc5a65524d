package beldetia.sss.search.molstack;

import static beldetia.sss.search.molstack.MolStack.Direction.FORWARD;

import beldetia.sss.search.molstack.MolStack.Direction;
import beldetia.sss.search.molstack.MolStack.LayerName;

import com.beldetia.search.model.ChemicalStructure;

import java.util.Optional;

/**
 * Represents a basic syntactical (MGraph) selectable layer of the MolStack.
 * <p>Forward map defined for every atom and represent the atom mapping with the higher neighboring layer.
 * Invalid entries are marked by -1. If both forward and
 * backward map is present and atom mapping is defined between higher layer and this one, then the forward map
 * defines the mapping. This definition is essential for proper u-mapping.</p>
 *
 * <p>Backward map defined only for artifical atoms. Following rules apply to its content:</p>
 *
 * <ul>
 *     <li>if {@code backwardMap[i] == -1} then {@code i}th atom is not artifically introduced and not defined by previous layers.</li>
 *     <li>if {@code backwardMap[i] == valid atom index} then {@code i}th atom is artifically introduced and mapped via backwardMap</li>
 * </ul>
 */
class MoleculeLayer implements LayerReference {

    private final MolStack molStack;
    private final int id;
    private final ChemicalStructure mol;

    private int[] forwardMap;
    private final int[] backwardMap;
    private final LayerName layerName;
    private final int totalAtomCount;

    MoleculeLayer(MolStack molStack, int id, ChemicalStructure target, LayerName levelName, int[] backwardMap) {
        this.molStack = molStack;
        this.id = id;
        this.mol = target;
        this.totalAtomCount = target != null ? target.getTotalNodeCount() : 0;
        this.backwardMap = backwardMap;
        this.layerName = levelName;
    }

    /**
     * Copies the layer, with its maps and atom count, into the given stack.
     */
    MoleculeLayer(MolStack molStack, MoleculeLayer layer) {
        this.molStack = molStack;
        this.id = layer.id;
        this.mol = layer.mol;
        this.totalAtomCount = layer.totalAtomCount;
        this.forwardMap = layer.forwardMap;
        this.backwardMap = layer.backwardMap;
        this.layerName = layer.layerName;
    }

    public Optional<LayerName> getLayerName() {
        return Optional.ofNullable(layerName);
    }

    public void setForwardMap(int[] forwardMap) {
        this.forwardMap = forwardMap;
    }

    /**
     * A missing map in the requested direction means identity, while an index outside an existing
     * map yields -1.
     */
    public int map(int atomIndex, Direction direction) {
        int[] mapper;
        if (direction == FORWARD) {
            mapper = forwardMap;
        } else {
            mapper = backwardMap;
        }
        if (mapper == null) {
            return atomIndex;
        } else if (atomIndex < 0 || atomIndex >= mapper.length) {
            return -1;
        }
        return mapper[atomIndex];
    }

    public ChemicalStructure getMolecule() {
        return mol;
    }

    @Override
    public String toString() {
        Optional<LayerName> optionalLayerName = getLayerName();
        return optionalLayerName.isPresent() ? optionalLayerName.get().toString() : "UNNAMED";
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean belongsTo(MolStack molStack) {
        return this.molStack == molStack;
    }

    public void clearForwardMap() {
        forwardMap = null;
    }

    public int[] getBackwardMap() {
        return backwardMap;
    }

    public int[] getForwardMap() {
        return forwardMap;
    }

    public int getTotalAtomCount() {
        return totalAtomCount;
    }

    /**
     * Prefers map lengths over the molecule's node count, since maps define the index range used
     * for mapping; throws when there is neither a map nor a molecule.
     */
    public int getMolSize() {
        if (getBackwardMap() != null) {
            return getBackwardMap().length;
        } else if (getForwardMap() != null) {
            return getForwardMap().length;
        } else if (getMolecule() != null) {
            return getTotalAtomCount();
        }
        throw new IllegalArgumentException("Molecule size cannot be determined.");
    }
}
