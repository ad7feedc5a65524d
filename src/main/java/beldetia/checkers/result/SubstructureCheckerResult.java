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
 * Result of the substructure checker: the hits, each an array of target atom indices, and the
 * (reaction) SMARTS searched for, which the substructure fixer applies as a transformation.
 */
@PublicApi
public class SubstructureCheckerResult extends DefaultStructureCheckerResult {

    private final List<int[]> structures;
    private final String reactionSmarts;

    public SubstructureCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds,
                                     StructureCheckerErrorType errorType, Molecule molecule, String description,
                                     String name, String localMenuName, String helpText, Icon icon,
                                     List<int[]> structures, String reactionSmarts) {
        super(source, atoms, bonds, errorType, molecule, description, name, localMenuName, helpText, icon,
              structures == null ? 0 : structures.size());
        this.structures = structures;
        this.reactionSmarts = reactionSmarts;
    }

    /**
     * @return the hits, each holding the indices of the matching atoms of the molecule
     */
    public List<int[]> getStructures() {
        return structures;
    }

    /**
     * @return the SMARTS (or reaction SMARTS) of the checker
     */
    public String getReactionSmarts() {
        return reactionSmarts;
    }
}
