package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

import javax.swing.Icon;

/**
 * Result of the aromaticity error checker; it keeps the aromatization method used, so the
 * molecule can be aromatized again the same way.
 */
@PublicApi
public class AromaticityCheckerResult extends DefaultStructureCheckerResult {

    private final int aromataType;

    public AromaticityCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds,
                                    Molecule molecule, String description, int aromataType, String name,
                                    String localMenuName, String helpText, Icon icon) {
        super(source, atoms, bonds, source.getErrorType(), molecule, description, name, localMenuName, helpText,
              icon, (atoms == null ? 0 : atoms.size()) + (bonds == null ? 0 : bonds.size()));
        this.aromataType = aromataType;
    }

    /**
     * @return the aromatization method, as taken by {@link Molecule#aromatize(int)}
     */
    public int getAromataType() {
        return aromataType;
    }
}
