/*
 * Checker result for the bond length error type that carries the checker's wrong-length bond data.
 * Equality adds to the inherited comparison a check of the affected bonds, turned into arrays of
 * their index positions within each result's molecule.
 */
package beldetia.checkers.result;

import beldetia.calculations.clean.fixers.MoleculeCheckerFixer;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

@PublicApi
public class BondLengthCheckerResult extends DefaultStructureCheckerResult {

    private final MoleculeCheckerFixer.WrongLengthBonds wrongLengthBonds;

    public BondLengthCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds, Molecule molecule, MoleculeCheckerFixer.WrongLengthBonds wrongLengthBonds, String description, String name, String localMenuName, String helpText, Icon icon) {
        // The error count comes from the atom list only, and is zero if that list is null.
        super(source, atoms, bonds, StructureCheckerErrorType.BOND_LENGTH, molecule, description, name, localMenuName, helpText, icon, atoms == null ? 0 : atoms.size());
        this.wrongLengthBonds = wrongLengthBonds;
    }

    public MoleculeCheckerFixer.WrongLengthBonds getWrongLengthBonds() {
        return wrongLengthBonds;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BondLengthCheckerResult)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Both arrays come from the inherited molecule and bond list; the constructor replaces a
        // null bond list with an empty one, so a null array appears only after a setter has stored
        // null.
        return Arrays.equals(getBondIndexArray(getMolecule(), getBonds()),
                getBondIndexArray(((BondLengthCheckerResult) obj).getMolecule(), ((BondLengthCheckerResult) obj).getBonds()));
    }

    /**
     * Maps each bond to its position through Molecule.indexOf and keeps list order; for example,
     * bonds at positions 4 and 1 give [4, 1]. It returns null when either argument is null, and
     * Arrays.equals treats two null arrays as equal.
     */
    private static int[] getBondIndexArray(Molecule mol, List<MolBond> bonds) {
        if (mol == null || bonds == null) {
            return null;
        }
        int[] indexes = new int[bonds.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = mol.indexOf(bonds.get(i));
        }
        return indexes;
    }

    @Override
    public int hashCode() {
        // Adds only the bond count to the inherited hash; results that are equal have equal bond
        // lists, so their counts match too.
        return super.hashCode() + 31 * getBonds().size();
    }
}
