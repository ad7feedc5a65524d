package beldetia.standardizer.advancedactions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The full clean of the "clean" action with no dimension given.
 */
class CleanActionTest {

    @Test
    void undefinedDimensionCleansEachMoleculeInItsOwnDimension() throws Exception {
        CleanAction clean = new CleanAction(Map.of(CleanAction.TYPE_KEY, "full"));
        Molecule spatial = MolImporter.importMol("CCO");
        Cleaner.clean(spatial, 3, null);
        clean.standardize1(spatial);
        Molecule flat = MolImporter.importMol("CCN");
        Cleaner.clean(flat, 2, null);
        clean.standardize1(flat);
        assertEquals(3, spatial.getDim());
        assertEquals(2, flat.getDim());
    }
}
