package beldetia.sss.search.molstack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class MolStackTest {

    @Test
    void addingALayerToACopyKeepsTheOriginalsMapping() throws Exception {
        Molecule m = MolImporter.importMol("CCO", "smiles");
        MolStack stack = new MolStack(m);
        stack.addLayer(MolStack.LayerName.TRANSFORMED, m, new int[] {2, 1, 0}, null);
        LayerReference transformed = stack.peekLayer();
        stack.addLayer(MolStack.LayerName.SEARCHER_INPUT, m, new int[] {1, 2, 0}, null);

        MolStack copy = new MolStack(stack, transformed);
        copy.addLayer(MolStack.LayerName.ATOM_REARRANGED, m, new int[] {0, 2, 1}, null);

        MolStackMapper mapper = stack.getMapper(MolStack.LayerName.BASEMOLSEARCH_INPUT, MolStack.LayerName.SEARCHER_INPUT);
        assertEquals(0, mapper.getIndex(0));
    }
}
