/*
 * Finds R-groups that reach themselves through their chain of parent R-groups. check1 walks each
 * R-group's parents with findReference, highlights the atoms of every R-group caught in a cycle
 * and marks its RgroupInfo invalid. It then counts the invalid ids for the result. The molecule is
 * checked as given, since expandMolecule and convertResult do nothing.
 */
package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.util.rgmol.RgroupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Detects circular R group references.
 */
@CheckerInfo(
        name = "Circular R-group Reference Checker",
        localMenuName = "Circular R-group Reference Checker",
        description = "Detects molecules containing circular R-group reference errors",
        noErrorMessage = "No circular R-group reference found",
        oneErrorMessage = "circular R-group reference found",
        moreErrorMessage = "circular R-group references found",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "circularrgroup,circularrgroupreference",
        helpText = "Checker detects circular R-group references"
)
@PublicApi
public class CircularRGroupReferenceChecker extends AbstractStructureChecker {

    public CircularRGroupReferenceChecker() {
        super(StructureCheckerErrorType.CIRCULAR_RGROUP_REFERENCE);
    }

    @Override
    protected StructureCheckerResult check1(Molecule in) {
        Collection<RgroupInfo> rgInfos = RgroupInfo.collectRgroups(in);

        List<MolAtom> markedAtoms = new ArrayList<MolAtom>();
        for (RgroupInfo rgInfo : rgInfos) {
            // R-groups with a negative id are not tested.
            if (rgInfo.getId() >= 0) {
                for (RgroupInfo parent : rgInfo.getParentRgroups()) {
                    if (parent != null) {
                        // Each parent starts a fresh visited set. One hit is enough: the atoms are
                        // added once, the group is marked invalid and the remaining parents are
                        // skipped.
                        if (findReference(rgInfo, parent, new HashSet<RgroupInfo>())) {
                            markedAtoms.addAll(rgInfo.getAtoms());
                            rgInfo.setValid(false);
                            break;
                        }
                    }
                }
            }
        }

        if (!markedAtoms.isEmpty()) {
            // The reported count is the size of the invalid id list collected after the loop, not
            // the number of marked atoms.
            List<Integer> invalidRGs = RgroupInfo.collectInvalidRgroupIds(rgInfos);
            // Bonds are passed as null, so only atoms are highlighted.
            return new RgroupCheckerResult(this,
                    StructureCheckerErrorType.CIRCULAR_RGROUP_REFERENCE,
                    markedAtoms,
                    null,
                    invalidRGs,
                    in,
                    getErrorDescription(invalidRGs.size()),
                    getName(),
                    getLocalMenuName(),
                    getHelpText(),
                    getIcon(),
                    invalidRGs.size());
        }

        return null;
    }

    @Override
    protected void convertResult(Molecule originalMolecule, Molecule expandedMolecule, StructureCheckerResult result, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
    }

    @Override
    protected Molecule expandMolecule(Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        return molecule;
    }

    /**
     * Searches depth-first up the parents of rgiReferent for rgiParent, and also matches a bridge
     * parent that bridges rgiParent. Example: R1 has parent R2 and R2 has parent R1.
     * findReference(R1, R2, {}) sees that R2's parent is R1, which equals rgiParent, and returns
     * true.
     */
    private static boolean findReference(RgroupInfo rgiParent, RgroupInfo rgiReferent, Set<RgroupInfo> done) {
        if (rgiParent == rgiReferent) {
            return true;
        }

        for (RgroupInfo parent : rgiReferent.getParentRgroups()) {
            // The done set stops a parent from being visited twice, so a cycle that does not
            // include rgiParent still ends.
            if (parent != null && !done.contains(parent)) {
                done.add(parent);

                // A bridge R-group whose first or second bridged group is rgiParent counts as a
                // reference.
                if (parent.isBridge() && (parent.getBridgedRgroup1() == rgiParent || parent.getBridgedRgroup2() == rgiParent)) {
                    return true;
                }

                if (rgiParent == parent) {
                    return true;
                }

                if (findReference(rgiParent, parent, done)) {
                    return true;
                }
            }
        }

        return false;
    }

}
