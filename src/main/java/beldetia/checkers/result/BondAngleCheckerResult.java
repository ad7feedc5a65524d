/*
 * Checker result for the bond angle error type that also carries the wrong-angle bond data the
 * checker found. Equality and hashing extend the inherited ones with the invalid bond list of that
 * data, compared in order.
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
public class BondAngleCheckerResult extends DefaultStructureCheckerResult {

    /**
     * Stored as given; equals and hashCode call getAngleResult().getInvalidBonds() on it, so they
     * need it to be non-null.
     */
    private final MoleculeCheckerFixer.WrongAngleBonds angleCheckerResult;


    public BondAngleCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds, Molecule molecule,
                                  MoleculeCheckerFixer.WrongAngleBonds angleCheckerResult, String description, String name, String localMenuName,
                                  String helpText, Icon icon) {
        // The error count is the number of atoms only; bonds passed here do not add to it, and a
        // null atom list counts as zero.
        super(source, atoms, bonds, StructureCheckerErrorType.BOND_ANGLE,molecule, description, name, localMenuName, helpText, icon, atoms == null ? 0 : atoms.size());
        this.angleCheckerResult = angleCheckerResult;
    }

    /**
     * Returns the stored object itself, so a caller reaches the same invalid bond list that equals
     * and hashCode read.
     */
    public MoleculeCheckerFixer.WrongAngleBonds getAngleCheckerResult() {
        return angleCheckerResult;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj) || !(obj instanceof BondAngleCheckerResult)) {
            return false;
        }
        // Compares invalid bond lists as ordered arrays. Both arrays are sized from this object's
        // list, and toArray grows the other one if it is longer. The instanceof check above makes
        // the cast safe.
        return Arrays.equals(angleCheckerResult.getAngleResult().getInvalidBonds().toArray(new Integer[angleCheckerResult.getAngleResult().getInvalidBonds().size()]),
                ((BondAngleCheckerResult) obj).angleCheckerResult.getAngleResult().getInvalidBonds().toArray(new Integer[angleCheckerResult.getAngleResult().getInvalidBonds().size()]));
    }

    @Override
    public int hashCode() {
        // Hashes the invalid bonds as an ordered array, in the same order equals compares them,
        // and adds the result to the inherited hash.
        return super.hashCode() + 31 * Arrays.hashCode(angleCheckerResult.getAngleResult().getInvalidBonds().toArray(new Integer[angleCheckerResult.getAngleResult().getInvalidBonds().size()]));
    }

}
