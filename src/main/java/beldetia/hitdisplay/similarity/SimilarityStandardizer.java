/*
 * Pairs a molecule with its standardized form and the atom index maps between the two. With no
 * standardizer, the standardized molecule is the same object as the original and both maps are
 * identity arrays. Otherwise a clone that keeps its document is standardized and the maps come
 * from the standardizer.
 */
package beldetia.hitdisplay.similarity;

import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;

/**
 * It is responsible for
 * <ul>
 *   <li>standardizing a molecule by using a <code>Standardizer</code>;</li>
 *   <li>and retrieving atom mappings before and after standardization.</li>
 * </ul>
 */
class SimilarityStandardizer {
    private final Molecule origMol;
    private final Molecule standardMol;

    /**
     * In the null-standardizer case, a three-atom molecule gets {0, 1, 2} for both maps.
     */
    private final int[] mapOldNew;
    private final int[] mapNewOld;


    SimilarityStandardizer(Molecule mol, Standardizer standardizer) {
        origMol = mol;
        if (standardizer == null) {
            standardMol = origMol;
            mapOldNew = new int[mol.getAtomCount()];
            mapNewOld = new int[mol.getAtomCount()];
            for (int idx = 0; idx < mapOldNew.length; idx++) {
                mapOldNew[idx] = idx;
                mapNewOld[idx] = idx;
            }
        } else {
            standardMol = origMol.cloneMoleculeWithDocument();
            standardizer.standardize(standardMol);
            // The maps are read right after this molecule's standardization, before the same
            // standardizer is used on another molecule.
            mapOldNew = standardizer.getOldToNew();
            mapNewOld = standardizer.getNewToOld();
        }
    }


    Molecule getStandardMol() {
        return standardMol;
    }

    int[] getMapOldNew() {
        return mapOldNew;
    }

    int[] getMapNewOld() {
        return mapNewOld;
    }

    Molecule getOrigMol() {
        return origMol;
    }
}
