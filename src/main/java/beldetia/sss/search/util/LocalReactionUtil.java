package beldetia.sss.search.util;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

/**
 * Atom mapping checks of reactions.
 */
public class LocalReactionUtil {

    /**
     * @return whether every atom of every reactant and product has an atom map number
     */
    public static boolean areAllComponentsFullyMapped(RxnMolecule rxn) {
        for (int i = 0; i < rxn.getReactantCount(); i++) {
            if (!isFullyMapped(rxn.getReactant(i))) {
                return false;
            }
        }
        for (int i = 0; i < rxn.getProductCount(); i++) {
            if (!isFullyMapped(rxn.getProduct(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isFullyMapped(Molecule component) {
        for (int i = 0; i < component.getAtomCount(); i++) {
            if (component.getAtom(i).getAtomMap() <= 0) {
                return false;
            }
        }
        return true;
    }
}
