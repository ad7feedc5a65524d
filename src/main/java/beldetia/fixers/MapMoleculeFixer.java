/*
 * Fixer for MISSING_ATOM_MAP errors that walks the whole molecule, not just the flagged atoms, and
 * gives its real atoms consecutive atom maps. Priority 25.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerUtility;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@Fixes(StructureCheckerErrorType.MISSING_ATOM_MAP)
@FixerInfo(name = "Map Atoms", description = "Maps the atoms of the structure.", actionStringToken = "mapmolecule", priority = 25)
@PublicApi
public class MapMoleculeFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult checkerResult) {
        Molecule molecule = checkerResult.getMolecule();
        // Maps start at 1 and rise only for real atoms. With atoms real, non-real, real, the first
        // gets 1, the second is skipped, and the third gets 2. Skipped atoms keep any map they
        // already had.
        int map = 1;
        for(int i = 0; i < molecule.getAtomCount(); i ++) {
            MolAtom atom = molecule.getAtom(i);
            if (StructureCheckerUtility.isRealAtom(atom)) {
                atom.setAtomMap(map++);
            }
        }
        return true;
    }
}
