package beldetia.standardizer.util;

import beldetia.struc.Molecule;

import java.util.Comparator;

/**
 * Orders molecules by decreasing size (atom count, then bond count), so that a larger
 * structure is matched before the smaller ones it may contain.
 */
public class MoleculeSizeComaparator implements Comparator<Molecule> {

    @Override
    public int compare(Molecule m1, Molecule m2) {
        int result = Integer.compare(m2.getAtomCount(), m1.getAtomCount());
        return result != 0 ? result : Integer.compare(m2.getBondCount(), m1.getBondCount());
    }
}
