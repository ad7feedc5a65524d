package beldetia.checkers.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * S-group helpers of the geometric checkers and fixers.
 */
@PublicApi
public final class SGroupUtil {

    private SGroupUtil() {
    }

    /**
     * Returns the molecule laid out as the view shows it, for checks on the displayed geometry. A
     * contracted group is already held in the molecule graph by its superatom alone and an
     * expanded one by its atoms, so the graph is the model view: the molecule itself is returned
     * and the maps stay empty, meaning the results need no conversion.
     *
     * @param molecule the molecule to be checked
     * @param atomMap filled with atom of the returned molecule to atom of the original, if they differ
     * @param bondMap filled with bond of the returned molecule to bond of the original, if they differ
     * @return the molecule to check
     */
    public static Molecule formatGroupsForModelViewChecking(Molecule molecule, Map<MolAtom, MolAtom> atomMap,
                                                            Map<MolBond, MolBond> bondMap) {
        return molecule;
    }

    /**
     * Copies the atom coordinates of one molecule into another with the same atom order.
     *
     * @param source the molecule holding the coordinates
     * @param target the molecule receiving them
     * @return false, changing nothing, if the atom counts differ
     */
    public static boolean copyAtomCoordinates(MoleculeGraph source, Molecule target) {
        if (source == null || target == null || source.getAtomCount() != target.getAtomCount()) {
            return false;
        }
        for (int i = 0; i < source.getAtomCount(); i++) {
            MolAtom atom = source.getAtom(i);
            target.getAtom(i).setXYZ(atom.getX(), atom.getY(), atom.getZ());
        }
        return true;
    }
}
