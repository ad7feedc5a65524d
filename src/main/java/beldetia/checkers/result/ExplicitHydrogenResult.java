package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

import javax.swing.Icon;

/**
 * Error type is always EXPLICIT_H, and the error count is the number of atoms even when bonds are
 * given.
 */
@PublicApi
public class ExplicitHydrogenResult extends DefaultStructureCheckerResult {
    private final int implicitizeFlag;

    /**
     * 
     * @param source source checker
     * @param atoms list of affected atoms (can be null)
     * @param bonds list of affected bonds (can be null)
     * @param molecule the affected molecule
     * @param description error location info (optional)
     * @param implicitizeFlag flags for Molecule.implicitize* methods
     * @param name checker name
     * @param localMenuName checker name to display in the gui
     * @param helpText checker description
     * @param icon default checker image
     */
    public ExplicitHydrogenResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds, Molecule molecule, String description, int implicitizeFlag, String name, String localMenuName,
            String helpText, Icon icon) {
        super(source, atoms, bonds, StructureCheckerErrorType.EXPLICIT_H, molecule, description, name, localMenuName, helpText, icon, atoms == null ? 0 : atoms.size());
        this.implicitizeFlag = implicitizeFlag;
    }

    /**
     * Returns flags for Molecule.implicitize* methods.
     */
    public int getImplicitizeFlag() {
        return implicitizeFlag;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj) || !(obj instanceof ExplicitHydrogenResult)) {
            return false;
        }
        // The instanceof check above makes the cast safe.
        return implicitizeFlag == ((ExplicitHydrogenResult) obj).implicitizeFlag;
    }

    @Override
    public int hashCode() {
        // Adds the flag to the parent hash, matching the field that equals compares.
        return super.hashCode() + 31 * implicitizeFlag;
    }
}
