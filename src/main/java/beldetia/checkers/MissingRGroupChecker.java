/*
 * Reports R-groups that have no member fragments. check1 gets all groups from RgroupInfo, marks
 * each empty group invalid and gathers its atoms for highlighting. A group is spared only when it
 * belongs to a bridge whose two groups are both empty. The result carries the ids of invalid
 * groups, and the checker works on the molecule as given, without expansion.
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
import java.util.List;
import java.util.Map;

@CheckerInfo(name = "Missing R-group Checker",
             localMenuName = "Missing R-group Checker",
             description = "Detects molecules containing missing R-group definition errors",
             noErrorMessage = "No missing R-group definition found",
             oneErrorMessage = "missing R-group definition error",
             moreErrorMessage = "missing R-group definition errors",
             severity = CheckerSeverity.ERROR,
             actionStringToken = "missingrgroup,missingrgroupreference",
             helpText = "Checker detects missing R-group definitions")
@PublicApi
public class MissingRGroupChecker extends AbstractStructureChecker {

    public MissingRGroupChecker() {
        super(StructureCheckerErrorType.MISSING_RGROUP);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        Collection<RgroupInfo> rgroups = RgroupInfo.collectRgroups(molecule);
        // A null collection from collectRgroups is treated as nothing to check.
        if (rgroups == null) {
            return null;
        }

        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (RgroupInfo group : rgroups) {
            // A group with at least one member is defined, so it is skipped.
            if (!group.getMembers().isEmpty()) {
                continue;
            }
            boolean emptyBridgedRgroup = isEmptyBridgedRgroup(group, rgroups);
            if (!emptyBridgedRgroup) {
                group.setValid(false);
                atoms.addAll(group.getAtoms());
            }
        }
        if (!atoms.isEmpty()) {
            // The error count is the number of invalid group ids, not the number of highlighted
            // atoms; no bonds are passed.
            List<Integer> rgroupIds = RgroupInfo.collectInvalidRgroupIds(rgroups);
            return new RgroupCheckerResult(this, StructureCheckerErrorType.MISSING_RGROUP, atoms, null, rgroupIds, molecule,
                    getErrorDescription(rgroupIds.size()), getName(), getLocalMenuName(), getHelpText(),
                    getIcon(), rgroupIds.size());
        }
        return null;
    }

    /**
     * Finds the first bridge that references group by identity on either side. It returns true
     * only if both groups of that bridge are empty, later bridges are not examined, and a group
     * with no bridge gives false.
     */
    private boolean isEmptyBridgedRgroup(RgroupInfo group, Collection<RgroupInfo> rgroups) {
        for (RgroupInfo bridge : rgroups) {
            // By operator precedence the entry is skipped when it is not a bridge, or when neither
            // of its sides is this group.
            if (!bridge.isBridge()
                    || bridge.getBridgedRgroup1() != group
                    && bridge.getBridgedRgroup2() != group) {
                continue;
            }
            return bridge.getBridgedRgroup1().getMembers().isEmpty()
                    && bridge.getBridgedRgroup2().getMembers().isEmpty();
        }
        return false;
    }

    /**
     * Left empty because expandMolecule returns the input unchanged, so result atoms already
     * belong to the original molecule.
     */
    @Override
    protected void convertResult(Molecule originalMolecule, Molecule expandedMolecule,
                                 StructureCheckerResult result, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        //no need to convert, as we do no structure expansion
    }

    @Override
    protected Molecule expandMolecule(Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        return molecule;
    }
}
