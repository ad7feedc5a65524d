package beldetia.sss.search.matcher;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.HashSet;
import java.util.Set;

/**
 * Tags bonds with a one-character marker stored under a shared bond property, so a bond carries at
 * most one of the two marks at a time.
 */
public enum BondAromaticityMarker {
    AROMATIC('a'), ALIPHATIC('A');

    private static final String PROPERTY_NAME = "BAM";
    private final String mark;

    private BondAromaticityMarker(char mark) {
        this.mark = String.valueOf(mark);
    }

    /**
     * marks the aromaticity of specified bonds in a molecule
     *
     * @param molecule the molecule containing the aromatic bonds to mark
     * @param bonds    a Set of bonds to be marked as the specified bondtype
     */
    public void markBonds(Molecule molecule, Set<MolBond> bonds) {
        for (MolBond bond : bonds) {
            // Overwrites any earlier mark, so marking a bond ALIPHATIC after AROMATIC leaves only
            // the aliphatic mark.
            bond.putProperty(PROPERTY_NAME, mark);
        }
    }

    /**
     * return the all bonds in a molecule that were marked as the specified
     * bondtype.
     *
     * @param molecule the molecule containing the bonds
     * @return the bonds marked as the specified bondtype
     */
    public Set<MolBond> getMarkedBonds(Molecule molecule) {
        Set<MolBond> aromaticBonds = new HashSet<MolBond>();
        // Scans every bond on each call; unmarked bonds have no property and never equal the mark.
        for (MolBond bond : molecule.bonds()) {
            if (mark.equals(bond.getProperty(PROPERTY_NAME))) {
                aromaticBonds.add(bond);
            }
        }
        return aromaticBonds;
    }
}
