package com.beldetia.search.transformation.transformers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.search.transformation.AtomIndexMapper;
import com.beldetia.search.transformation.Transformer;
import com.beldetia.search.transformation.util.ArrayIntMapper;
import com.beldetia.search.transformation.util.IntMapper;

import java.util.Arrays;

/**
 * Removes the plain explicit hydrogens (no isotope, charge or radical, one neighbour that is not
 * a hydrogen) so that they count as implicit ones.
 */
public class Dehydrogenizer implements Transformer {

    @Override
    public AtomIndexMapper transform(Molecule mol) {
        int n = mol.getAtomCount();
        boolean[] remove = new boolean[n];
        int[] oldToNew = new int[n];
        int kept = 0;
        for (int i = 0; i < n; i++) {
            MolAtom atom = mol.getAtom(i);
            remove[i] = atom.getAtno() == 1 && atom.getMassno() == 0 && atom.getCharge() == 0
                    && atom.getRadicalCount() == 0 && atom.getBondCount() == 1
                    && atom.getLigand(0).getAtno() != 1;
            oldToNew[i] = remove[i] ? -1 : kept++;
        }
        int[] newToOld = new int[kept];
        for (int i = 0; i < n; i++) {
            if (!remove[i]) {
                newToOld[oldToNew[i]] = i;
            }
        }
        for (int i = n - 1; i >= 0; i--) {
            if (remove[i]) {
                mol.removeAtom(i);
            }
        }
        mol.valenceCheck();
        IntMapper fwd = new ArrayIntMapper(oldToNew);
        IntMapper bwd = new ArrayIntMapper(Arrays.copyOf(newToOld, kept));
        return new AtomIndexMapper() {
            @Override
            public IntMapper getOldToNew() {
                return fwd;
            }

            @Override
            public IntMapper getNewToOld() {
                return bwd;
            }
        };
    }
}
