package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Result of an R-group checker: besides the marked atoms and bonds it lists the ids of the
 * R-groups found invalid.
 */
@PublicApi
public class RgroupCheckerResult extends DefaultStructureCheckerResult {

    private final List<Integer> rgroupIds;

    public RgroupCheckerResult(StructureChecker source, StructureCheckerErrorType errorType,
                               List<MolAtom> atoms, List<MolBond> bonds, List<Integer> rgroupIds,
                               Molecule molecule, String description, String name, String localMenuName,
                               String helpText, Icon icon, int errorCount) {
        super(source, atoms, bonds, errorType, molecule, description, name, localMenuName, helpText, icon,
              errorCount);
        this.rgroupIds = rgroupIds == null ? new ArrayList<>() : rgroupIds;
    }

    /**
     * @return the ids of the R-groups with errors
     */
    public List<Integer> getRgroupIds() {
        return rgroupIds;
    }
}
