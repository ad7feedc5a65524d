/*
 * Keeps an ordered list of molecule layers, with the bottom layer at index 0. Each added layer
 * stores its inverse map as its backward map, and the mapping from the previous top becomes that
 * layer's forward map. Named layers are found through an enum-keyed index, and must be added in
 * enum declaration order. getMapper builds index mappers between any two layers and caches them by
 * layer pair. Deleting layers removes them from the top, clears the new top's forward map and
 * evicts cached mappers that touch removed layers.
 */
package beldetia.sss.search.molstack;

import beldetia.struc.Molecule;

import com.beldetia.search.model.ChemicalStructure;
import com.beldetia.search.model.MoleculeGraphWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Layers are numbered from bottom to top. The first earliest layer has index 0.
 */
public class MolStack {

    /**
     * FORWARD moves toward higher layers through forward maps; BACKWARD moves toward lower layers
     * through backward maps.
     */
    public enum Direction {
        FORWARD,
        BACKWARD;
    }

    /**
     * Declaration order is enforced: a named layer cannot be added on top of a layer whose name is
     * declared later.
     */
    public enum LayerName {
        /**
         * The input of BaseMolSearch.
         */
        BASEMOLSEARCH_INPUT,
        /**
         * The central molecule of BaseMolSearch.
         */
        BASEMOLSEARCH_CORE_INPUT,
        /**
         * Molecule after BaseMolSearch performs the transformations
         */
        TRANSFORMED,
        /**
         * The first layer of SearchTautomerStack.
         */
        TAUTOMER_REPRESENTATION,
        /**
         * The input of Searcher chain.
         */
        SEARCHER_ORIG_INPUT,
        /**
         * The input of the last pre-search processing module.
         */
        SEARCHER_INPUT,
        /**
         * The molecule supplied for the search engine must be a single graph for the search engine with mapping to the
         * Markush input of the last pre-search processing module (SearchGroupStack).
         */
        MARKUSH_SUPERGRAPH,
        /**
         * Molecule before performing the schematization atom rearrangement.
         */
        ATOM_REARRANGED,
        /**
         * The real input molecule searched by the search engine
         */
        SEARCH_INTERNAL;
    }

    /**
     * Each layer's id equals its position here, because new layers get the current size as id.
     */
    private final List<MoleculeLayer> moleculeLayers = new ArrayList<>();

    /**
     * get throws IllegalArgumentException for an unknown name instead of returning null, so
     * presence must be tested with containsKey, as isLayerDefined does.
     */
    private final Map<LayerName, Integer> layerNameToIndex = new EnumMap<LayerName, Integer>(LayerName.class) {
        private static final long serialVersionUID = -4372846948691078026L;

        @Override
        public Integer get(Object key) {
            Integer out = super.get(key);
            if (out == null) {
                throw new IllegalArgumentException("Unknown MolStack MoleculeLayer: " + key);
            }
            return out;
        }
    };

    /**
     * Keyed by getLayerPairKey; deleteLayersAbove evicts entries for removed layers.
     */
    private final Map<Integer, MolStackMapper> mapperCache = new TreeMap<>();

    /**
     * Used when performing atom mapping in the Markush extensions of tautomer search.
     */
    private final int[] excludedOrigAtomIndices;

    /**
     * The molecule becomes the bottom layer, named BASEMOLSEARCH_INPUT, with no excluded indices.
     */
    public MolStack(Molecule orig) {
        this(orig, LayerName.BASEMOLSEARCH_INPUT, null);
    }

    public MolStack(Molecule orig, int[] excludedAtomIndices) {
        this(orig, LayerName.BASEMOLSEARCH_INPUT, excludedAtomIndices);
    }

    public MolStack(Molecule mol, LayerName levelName) {
        this(mol, levelName, null);
    }

    private MolStack(Molecule mol, LayerName levelName, int[] excludedAtomIndices) {
        this(MoleculeGraphWrapper.wrapMol(mol), levelName, excludedAtomIndices);
    }

    /**
     * The bottom layer has no backward map; its forward map is set when the next layer is added.
     */
    public MolStack(ChemicalStructure target, LayerName levelName, int[] excludedAtomIndices) {
        this(excludedAtomIndices);
        moleculeLayers.add(new MoleculeLayer(this, 0, target, levelName, null));
        layerNameToIndex.put(levelName, moleculeLayers.size() - 1);
    }
    
    /**
     * Copies the layers of the original stack, up to and including layersAbove, or all of them if
     * it is not found; the copies belong to this stack, so forward maps set or cleared here leave
     * the original stack unchanged. A layer copied from layersAbove also counts as layersAbove.
     */
    public MolStack(MolStack originalMolStack, LayerReference layersAbove) {
        // The excluded-index array is shared with the original stack, not copied.
        this(originalMolStack.excludedOrigAtomIndices);

        for (MoleculeLayer layer : originalMolStack.moleculeLayers) {
            moleculeLayers.add(new MoleculeLayer(this, layer));
            if (layer.getLayerName().isPresent()) {
                // Copying starts at index 0, so each name keeps the same index it had in the
                // original.
                layerNameToIndex.put(
                        layer.getLayerName().get(),
                        originalMolStack.layerNameToIndex.get(layer.getLayerName().get()));

            }
            // A layer matches by id and by the very same molecule object, so a reference from
            // another stack holding that molecule at that id also ends the copy.
            if (layer.getId() == layersAbove.getId() && layer.getMolecule() == layersAbove.getMolecule()) {
                break;
            }
        }
    }

    /**
     * Leaves the stack empty; every caller adds the bottom layer afterwards.
     */
    private MolStack(int[] excludedOrigAtomIndices) {
        this.excludedOrigAtomIndices = excludedOrigAtomIndices;
    }

    public void addLayer(LayerName layerName, Molecule m, int[] mapping, int[] inverseMap) {
        addChemicalStructureLayer(layerName, MoleculeGraphWrapper.wrapMol(m), mapping, inverseMap);
    }

    public void addChemicalStructureLayer(LayerName layerName, ChemicalStructure m, int[] mapping, int[] inverseMap) {
        // A pair with no usable entry, such as mapping [-1,-1] with a null inverse, becomes two
        // nulls, which MoleculeLayer.map treats as identity; if either map is usable, both are
        // kept as given.
        if (!isValidMapping(mapping) && !isValidMapping(inverseMap)) {
            inverseMap = null;
            mapping = null;
        }
        // There would be no room to map to higher layers:
        assert moleculeLayers.size() > 0;

        // containsKey is needed here because get would throw for the not-yet-present name.
        if (layerNameToIndex.containsKey(layerName)) {
            throw new IllegalArgumentException("layer: " + layerName + " is already defined");
        }

        Optional<LayerName> lastLayerName = moleculeLayers.get(moleculeLayers.size() - 1).getLayerName();
        // Only the top layer is checked, and not at all if it is unnamed; an equal name was
        // already rejected. Example: with SEARCHER_INPUT on top, adding TRANSFORMED throws.
        if (lastLayerName.isPresent() && layerName.ordinal() < lastLayerName.get().ordinal()) {
            throw new IllegalArgumentException("A higher layer than " + layerName + " is already defined: "
                    + lastLayerName.get());
        }
        MoleculeLayer lastMoleculeLayer = moleculeLayers.get(moleculeLayers.size() - 1);
        // The forward map lives on the lower layer of each adjacent pair.
        lastMoleculeLayer.setForwardMap(mapping);
        int newLayerId = moleculeLayers.size();
        moleculeLayers.add(new MoleculeLayer(this, newLayerId, m, layerName, inverseMap));
        layerNameToIndex.put(layerName, newLayerId);
    }

    /**
     * Adds an unnamed layer without any order check and returns it, so callers can later map or
     * delete by reference.
     */
    public LayerReference addChemicalStructureLayer(
            ChemicalStructure m, int[] mapping, int[] inverseMap) {
        if (!isValidMapping(mapping) && !isValidMapping(inverseMap)) {
            inverseMap = null;
            mapping = null;
        }
        // There would be no room to map to higher layers:
        assert moleculeLayers.size() > 0;
        MoleculeLayer lastMoleculeLayer = moleculeLayers.get(moleculeLayers.size() - 1);
        lastMoleculeLayer.setForwardMap(mapping);
        int newLayerId = moleculeLayers.size();
        MoleculeLayer newMoleculeLayer = new MoleculeLayer(this, newLayerId, m, null, inverseMap);
        moleculeLayers.add(newMoleculeLayer);
        return newMoleculeLayer;
    }
    
    public LayerReference addLayer(Molecule m, int[] mapping, int[] inverseMap) {
        return addChemicalStructureLayer(MoleculeGraphWrapper.wrapMol(m), mapping, inverseMap);
    }

    public void addLayer(LayerName layerName, Molecule m) {
        addLayer(layerName, m, null, null);
    }

    /**
     * Null is invalid, an empty array is valid, and otherwise any entry other than -1 makes it
     * valid: [-1,-1] is invalid, [-1,3] is valid.
     */
    private boolean isValidMapping(int[] mapping) {
        if (mapping == null) {
            return false;
        }
        if (mapping.length == 0) {
            return true;
        }
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i] != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * If the name is missing, it is attached to a new layer repeating the top molecule with
     * identity maps; an existing name leaves the stack unchanged.
     */
    public void amendLayer(LayerName layerName) {
        // There would be no room to map to higher layers:
        assert moleculeLayers.size() > 0;
        if (layerNameToIndex.containsKey(layerName)) {
            return;
        }
        MoleculeLayer lastLayer = moleculeLayers.get(moleculeLayers.size() - 1);
        addChemicalStructureLayer(layerName, lastLayer.getMolecule(), null, null);
    }

    /**
     * A new instance on each call; it is not cached.
     */
    public MolStackMapper getIdentityMapper() {
        return new IdentityMapper();
    }

    /**
     * Unknown names throw IllegalArgumentException through the overridden get.
     */
    public MolStackMapper getMapper(LayerName sourceLayer, LayerName targetLayer) {
        Integer sourceLayerIndex = layerNameToIndex.get(sourceLayer);
        Integer targetLayerIndex = layerNameToIndex.get(targetLayer);
        return getMapper(sourceLayerIndex, targetLayerIndex);
    }

    /**
     * Only the ids are used to pick the layers.
     */
    public MolStackMapper getMapper(LayerReference sourceLayer, LayerReference targetLayer) {
        return getMapper(sourceLayer.getId(), targetLayer.getId());
    }

    /**
     * Encodes the pair of layer indices in a single number.
     */
    Integer getLayerPairKey(Integer sourceLayerIndex, Integer targetLayerIndex) {
        // Source goes in the upper bits and target in the lower 16: source 2, target 5 gives
        // 0x20005. Keys stay distinct while each index is below 65536.
        return (sourceLayerIndex << 16) | targetLayerIndex;
    }

    private boolean isCacheElementDeeperThan(Integer cacheKey, int layerIndex) {
        // Example: key 0x20005 with layerIndex 3 is deeper, because target 5 > 3.
        return (cacheKey >> 16) > layerIndex || (cacheKey & 0xFFFF) > layerIndex;
    }

    /**
     * Cached mappers stay valid while their layers exist: the maps they read were fixed when their
     * upper layer was added, and the top layer's forward map is never read.
     */
    private MolStackMapper getMapper(Integer sourceLayerIndex, Integer targetLayerIndex) {
        Integer mapperKey = getLayerPairKey(sourceLayerIndex, targetLayerIndex);
        MolStackMapper molStackMapper = mapperCache.get(mapperKey);
        if (molStackMapper == null) {
            // Equal indices take the BACKWARD branch with a one-layer list, giving identity.
            // Example: source 3, target 1 uses layers 1 to 3, which the mapper reverses, then
            // applies the backward maps of layers 3 and 2.
            if (sourceLayerIndex < targetLayerIndex) {
                molStackMapper = new PreCalculatingMapper(
                        moleculeLayers.subList(sourceLayerIndex, targetLayerIndex + 1), Direction.FORWARD);
            } else {
                molStackMapper = new PreCalculatingMapper(
                        moleculeLayers.subList(targetLayerIndex, sourceLayerIndex + 1), Direction.BACKWARD);
            }

            mapperCache.put(mapperKey, molStackMapper);
        }
        return molStackMapper;
    }

    public boolean isLayerDefined(LayerName layerName) {
        return layerNameToIndex.containsKey(layerName);
    }

    /**
     * Keeps the named layer and removes everything above it; an unknown name does nothing.
     */
    public void deleteLayersAbove(LayerName layerName) {
        if (!isLayerDefined(layerName)) {
            return;
        }
        Integer startIdx = layerNameToIndex.get(layerName);
        deleteLayersAbove(startIdx.intValue());
    }

    /**
     * Removes the named layer as well: for index 2 the call keeps layers 0 and 1, and for index 0
     * it passes -1 and empties the stack.
     */
    public void deleteLayers(LayerName layerName) {
        if (!isLayerDefined(layerName)) {
            return;
        }
        Integer startIdx = layerNameToIndex.get(layerName);
        deleteLayersAbove(startIdx - 1);
    }

    public void deleteLayers(LayerReference layerReference) {
        if (layerReference == null) {
            return;
        }
        // References to layers of another stack, including the original of a copied stack, are
        // ignored.
        if (!layerReference.belongsTo(this)) {
            return;
        }
        deleteLayersAbove(layerReference.getId() - 1);

    }

    private void deleteLayersAbove(int layerIndex) {
        // -1 is allowed and removes every layer.
        if (layerIndex < -1) {
            throw new IllegalArgumentException();
        }
        while (moleculeLayers.size() > layerIndex + 1) {
            deleteLastLayer();
        }
        // Example: with layerIndex 1, key (0,1) stays and key (1,2) is evicted; with -1, every key
        // is evicted.
        mapperCache.keySet().removeIf(integer -> isCacheElementDeeperThan(integer, layerIndex));
    }

    private void deleteLastLayer() {
        if (moleculeLayers.size() <= 0) {
            throw new IllegalStateException();
        }
        int lastIndex = moleculeLayers.size() - 1;
        MoleculeLayer lastMoleculeLayer = moleculeLayers.get(lastIndex);
        if (lastMoleculeLayer.getLayerName().isPresent()) {
            LayerName layerName = lastMoleculeLayer.getLayerName().get();
            layerNameToIndex.remove(layerName);
        }
        moleculeLayers.remove(lastIndex);
        if (lastIndex > 0) {
            // The new top's forward map pointed into the removed layer; clearing it also lets that
            // layer's getMolSize fall back to its backward map or atom count.
            moleculeLayers.get(lastIndex - 1).clearForwardMap();
        }
    }

    /**
     * @return the selected molecule, possible null or empty
     */
    public ChemicalStructure getMol(LayerName layerName) {
        // This layer is rejected even when it is defined.
        if (layerName == LayerName.SEARCH_INTERNAL) {
            throw new IllegalArgumentException(
                    "Input molecule is not specified for the search internal layer.");
        }
        return moleculeLayers.get(layerNameToIndex.get(layerName)).getMolecule();
    }

    /**
     * @return the topmost molecule in the stack, possibly null or empty
     */
    public ChemicalStructure peekMol() {
        // Throws if the stack has been emptied, for example by deleteLayers on the bottom layer.
        return moleculeLayers.get(moleculeLayers.size() - 1).getMolecule();
    }

    /**
     * @return the topmost layer of the stack
     */
    public LayerReference peekLayer() {
        return moleculeLayers.get(moleculeLayers.size() - 1);
    }

    public int getMolSize(LayerName layerName) {
        // The size comes from the backward map length if present, else from the forward map
        // length, else from the molecule's node count.
        return moleculeLayers.get(layerNameToIndex.get(layerName)).getMolSize();
    }

    public int[] getExcludedOrigAtomIndices() {
        // Returns the stored array itself, not a copy.
        return excludedOrigAtomIndices;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints one line per layer with its forward map; the top layer normally shows null.
        for (MoleculeLayer moleculeLayer : moleculeLayers) {
            sb.append(moleculeLayer.getLayerName().isPresent() ? moleculeLayer.getLayerName().get() : "unnamed");
            sb.append(": ").append(Arrays.toString(moleculeLayer.getForwardMap())).append("\n");
        }
        return sb.toString();
    }

}
