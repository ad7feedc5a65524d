package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility implementation for checkers.
 */
@PublicApi
public class StructureCheckerUtility {

   /**
    * Returns true unless the atom number denotes a non-real atom type.
    *
    * @param atom atom to be checked
    * @return true if atom is real atom
    */
    public static boolean isRealAtom(MolAtom atom) {
        // Atomic numbers 130, 137 and 138 are the only values reported as not real; every other
        // value, including ordinary elements, yields true.
        boolean result = true;
        switch (atom.getAtno()) {
            case 130:
            case 137:
            case 138:
                result = false;
                break;
        }
        return result;
    }

   /**
    * Returns true if the atom number denotes a special atom type.
    *
    * @param atom atom to be checked
    * @return true if atom is special atom
    */
    public static boolean isSpecialAtom(MolAtom atom) {
        boolean result = false;
        // Every value rejected by isRealAtom is also in this set, so a non-real atom is always
        // special, while 131 and 133 to 136 are special yet still real.
        switch (atom.getAtno()) {
            case 130:
            case 131:
            case 133:
            case 134:
            case 135:
            case 136:
            case 137:
            case 138:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Flattens a structure into a list, with nested parts placed before the container that holds
     * them.
     */
    public static List<Molecule> getComponents(Molecule molecule) {
        List<Molecule> result = new ArrayList<>();
        getComponents(molecule, result);
        return result;
    }

    /**
     * The RgMolecule test comes first, so an R-group molecule is expanded as an R-group structure
     * even if a reaction could also be obtained from it.
     */
    private static void getComponents(Molecule molecule, List<Molecule> result) {
        final RxnMolecule rxn = RxnMolecule.getReaction(molecule);
        if (molecule instanceof RgMolecule) {
            getComponents((RgMolecule)molecule, result);
        } else if (rxn != null) {
            getComponents(rxn, result);
        } else {
            result.add(molecule);
        }
    }

    /**
     * Reactants, then products, then agents are visited, and the reaction itself is added last.
     * Each component may itself be expanded further.
     */
    private static void getComponents(RxnMolecule molecule, List<Molecule> result) {
        for (int i = 0; i < molecule.getReactantCount(); i++) {
            getComponents(molecule.getReactant(i), result);
        }
        for (int i = 0; i < molecule.getProductCount(); i++) {
            getComponents(molecule.getProduct(i), result);
        }
        for (int i = 0; i < molecule.getAgentCount(); i++) {
            getComponents(molecule.getAgent(i), result);
        }
        // The reaction object is included in the result along with its parts, so callers see the
        // whole reaction as well as each component.
        result.add(molecule);
    }

    /**
     * The root comes first, then every member of every R-group, and the RgMolecule itself is
     * appended last.
     */
    private static void getComponents(RgMolecule molecule, List<Molecule> result) {
        getComponents(molecule.getRoot(), result);
        for (int i = 0; i < molecule.getRgroupCount(); i++) {
            for (int j = 0; j < molecule.getRgroupMemberCount(i); j++) {
                getComponents(molecule.getRgroupMember(i, j), result);
            }
        }
        result.add(molecule);
    }

}
