package beldetia.sss.search.matcher.regionalized;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Set;

/**
 * Counts the bonding electrons of aromatic bonds in the convention of {@link ElectronCountConstraint}
 * (2 for a single, 4 for a double bond): the bonds are counted in a Kekule form of the molecule.
 */
public final class AromaticElectronCountCalculator {

    private AromaticElectronCountCalculator() {
    }

    /**
     * @param mol           the molecule holding the bonds
     * @param aromaticBonds aromatic bonds of the molecule
     * @return the bonding electrons of the bonds in a Kekule form; if the molecule has none, 3
     *         per bond (the mean of a single and a double bond)
     */
    public static int calculateAromaticElectronCount(Molecule mol, Set<MolBond> aromaticBonds) {
        Molecule kekule = mol.clone();
        if (!kekule.dearomatize()) {
            return 3 * aromaticBonds.size();
        }
        int count = 0;
        for (MolBond bond : aromaticBonds) {
            int index = mol.indexOf(bond);
            int type = index >= 0 ? kekule.getBond(index).getType() : MolBond.AROMATIC;
            count += switch (type) {
                case MolBond.SINGLE -> 2;
                case MolBond.DOUBLE -> 4;
                default -> 3;
            };
        }
        return count;
    }
}
