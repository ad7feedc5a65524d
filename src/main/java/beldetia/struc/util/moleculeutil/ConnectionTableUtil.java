package beldetia.struc.util.moleculeutil;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Connection tables.
 */
@PublicApi
public final class ConnectionTableUtil {

    private ConnectionTableUtil() {
    }

    /**
     * Creates a connection table that includes the implicit hydrogens. Rows 0..n-1 are the atoms
     * of the molecule: their explicit neighbours (as in the molecule's connection table) followed
     * by their implicit hydrogens. The implicit hydrogens are numbered from n on, atom by atom, and
     * each has a row of its own holding its atom.
     *
     * @param mol the molecule
     * @return the table
     */
    public static int[][] createCHTable(Molecule mol) {
        int[][] ctab = mol.getCtab();
        int n = ctab.length;
        int total = n;
        int[] hcount = new int[n];
        for (int i = 0; i < n; i++) {
            MolAtom a = mol.getAtom(i);
            hcount[i] = Math.max(0, a.getImplicitHcount());
            total += hcount[i];
        }
        int[][] t = new int[total][];
        int h = n;
        for (int i = 0; i < n; i++) {
            int[] row = new int[ctab[i].length + hcount[i]];
            System.arraycopy(ctab[i], 0, row, 0, ctab[i].length);
            for (int k = 0; k < hcount[i]; k++) {
                row[ctab[i].length + k] = h;
                t[h] = new int[] {i};
                h++;
            }
            t[i] = row;
        }
        return t;
    }
}
