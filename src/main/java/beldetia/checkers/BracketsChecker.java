/*
 * Reports generic S-groups as brackets, highlighting the atoms they hold and handing the groups to
 * an SgroupCheckerResult. The checker runs on the molecule as given: expandMolecule returns it
 * unchanged and convertResult does nothing, so the result is left exactly as check1 built it.
 */
package beldetia.checkers;

import beldetia.checkers.result.SgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Detects brackets
 */
@CheckerInfo(name = "Brackets Checker",
        localMenuName = "Brackets",
        description = "Detects brackets",
        noErrorMessage = "No brackets found",
        oneErrorMessage = "pair of brackets found",
        moreErrorMessage = "pairs of brackets found",
        actionStringToken = "brackets",
        helpText = "Checker detects brackets (S-groups) in structures"
)
@PublicApi
public class BracketsChecker extends AbstractStructureChecker {

    /**
     * Creates and initializes a BracketsChecker instance
     */
    public BracketsChecker() {
        super(StructureCheckerErrorType.BRACKETS);
    }

    @Override
    protected StructureCheckerResult check1(Molecule in) {
        Sgroup[] sgroups = in.getSgroupArray();
        // A null S-group array returns null, the no-problem answer.
        if (sgroups == null) {
            return null;
        }

        List<MolAtom> markedAtoms = new ArrayList<MolAtom>();
        List<Sgroup> sgroupsToConvert = new ArrayList<Sgroup>();

        for (Sgroup sg : sgroups) {
            // Only GENERIC S-groups count; other types are neither listed nor highlighted.
            if (sg.getSgroupType() == SgroupType.GENERIC) {
                sgroupsToConvert.add(sg);
                // The list is not deduplicated, so an atom that belongs to two generic groups is
                // added twice.
                Collections.addAll(markedAtoms, sg.getAtomArray());
            }
        }

        // The test is on atoms, not groups, so generic groups that hold no atoms are not reported.
        if (markedAtoms.isEmpty()) {
            return null;
        }

        // The number of generic groups, not atoms, sets the error description.
        SgroupCheckerResult ret = new SgroupCheckerResult(this,
                markedAtoms,
                new ArrayList<MolBond>(),
                StructureCheckerErrorType.BRACKETS,
                in,
                getErrorDescription(sgroupsToConvert.size()),
                sgroupsToConvert,
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon());

        return ret;
    }

    @Override
    protected Molecule expandMolecule(Molecule mol, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        return mol;
    }

    @Override
    protected void convertResult(Molecule orig, Molecule expanded, StructureCheckerResult result, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
    }

}
