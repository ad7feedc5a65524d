/*
 * Validates the R-group bridges of an RgMolecule and reports the R-group IDs that end up invalid.
 * check1 returns early unless the molecule is an RgMolecule with at least one bridge. Otherwise it
 * collects the RgroupInfo entries, keeps the bridge entries and runs three checks in a fixed
 * order. Each check marks failing entries with setValid(false) and appends the offending atoms to
 * the shared atoms field. The atoms and bonds fields are replaced on each call that gets past the
 * early return, so an instance holds state only for the molecule it is checking.
 */
package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.util.MolBreadthFirstSearch;
import com.beldetia.util.rgmol.RgroupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@CheckerInfo(
        name = "R-group Bridge R-atom Checker",
        localMenuName = "R-group Bridge R-atom Error",
        description = "Detects errors related to R-atoms that form R-group bridges.",
        noErrorMessage = "No bridge R-atom errors found",
        oneErrorMessage = "Bridge R-atom has error",
        moreErrorMessage = "Bridge R-atoms have errors",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "rgroupbridgeratomerror"
)
@PublicApi
public class RgroupBridgeRatomChecker extends AbstractStructureChecker {

    /**
     * Atoms collected from failing R-groups during one check1 call; handed to the result.
     */
    List<MolAtom> atoms;
    /**
     * Reset alongside atoms and passed to the result; none of the checks here add to it.
     */
    List<MolBond> bonds;

    public RgroupBridgeRatomChecker() {
        super(StructureCheckerErrorType.RGROUP_BRIDGE_RATOM);
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // A plain molecule, or an RgMolecule with zero bridges, cannot have this error, so null
        // (no error) is returned before any list is created.
        boolean containsBridge = (mol instanceof RgMolecule) && (((RgMolecule) mol).getRgroupBridgeCount() > 0);
        if (!containsBridge) {
            return null;
        }
        // Fresh lists on each call, so atoms from a previous molecule are not reported again.
        atoms = new ArrayList<>();
        bonds = new ArrayList<>();
        Collection<RgroupInfo> rgroups = RgroupInfo.collectRgroups(mol);
        List<RgroupInfo> bridgeGroups = collectBridges(rgroups);
        // All three checks append to the same list and may invalidate the same group twice, so
        // atoms can appear more than once in it.
        checkBridgeCollision(bridgeGroups);
        checkOrdinaryRgroupWithBridgeId(bridgeGroups);
        checkBridgedRatomPairs(bridgeGroups);

        // Whether an error exists is decided only by the valid flags on the RgroupInfo entries;
        // the number of invalid IDs drives both the description and the reported count.
        List<Integer> rgroupIds = RgroupInfo.collectInvalidRgroupIds(rgroups);
        if (rgroupIds.isEmpty()) {
            return null;
        }
        return new RgroupCheckerResult(this,
                StructureCheckerErrorType.RGROUP_BRIDGE_RATOM,
                atoms, bonds, rgroupIds, mol,
                getErrorDescription(rgroupIds.size()),
                getName(),
                getLocalMenuName(), getHelpText(),
                getIcon(), rgroupIds.size());
    }

    /**
     * Keeps the entries whose isBridge() is true, in the collection's iteration order.
     */
    private List<RgroupInfo> collectBridges(Collection<RgroupInfo> rgroups) {
        List<RgroupInfo> bridgeGroups = new ArrayList<>();
        for (RgroupInfo rgroupInfo : rgroups) {
            if (rgroupInfo.isBridge()) {
                bridgeGroups.add(rgroupInfo);
            }
        }
        return bridgeGroups;
    }

    /**
     * Validate each pseudo Rgroup between bridges
     */
    private void checkBridgeCollision(List<RgroupInfo> bridges) {
        // reject bridges sharing the same Rgroup
        Set<RgroupInfo> usedRgroups = new HashSet<>();
        // HashSet.add returns false for an R-group already seen, so only the first bridge using an
        // R-group stays valid. Example: with B1(R1,R2) and B2(R2,R3), B2 fails on R2 and R2's
        // atoms are reported. A bridge whose two ends are the same R-group fails on its second
        // add.
        for (RgroupInfo group : bridges) {
            if (!usedRgroups.add(group.getBridgedRgroup1())) {
                group.setValid(false);
                atoms.addAll(group.getBridgedRgroup1().getAtoms());
            }
            if (!usedRgroups.add(group.getBridgedRgroup2())) {
                group.setValid(false);
                atoms.addAll(group.getBridgedRgroup2().getAtoms());
            }
        }
    }

    /**
     * pseudo-Rgroup between bridges must not contain any ordinary Rgroup atoms
     */
    private void checkOrdinaryRgroupWithBridgeId(List<RgroupInfo> bridges) {
        // A bridge entry's own atom list must be empty; any atoms on it invalidate the bridge and
        // are reported.
        for (RgroupInfo rgroup : bridges) {
            if (!rgroup.getAtoms().isEmpty()) {
                rgroup.setValid(false);
                atoms.addAll(rgroup.getAtoms());
            }
        }
    }

    /**
     * pseudo-Rgroups between bridges must have the same atom count and
     * the same connectivity specified by same parent and by a distance of at least 3
     */
    private void checkBridgedRatomPairs(List<RgroupInfo> bridges) {
        // Each atom of R-group 1 needs exactly one partner in R-group 2 with the same parent
        // graph, at a BFS distance of at least 3. Any failure invalidates the bridge and returns
        // from the method, so bridges after the first failing one are not examined in this pass.
        for (RgroupInfo group : bridges) {
            List<MolAtom> atoms1 = group.getBridgedRgroup1().getAtoms();
            List<MolAtom> atoms2 = group.getBridgedRgroup2().getAtoms();
            // Unequal sizes, for example 2 atoms against 1, rule out a one-to-one pairing.
            if (atoms1.size() != atoms2.size()) {
                invalidateBridge(group);
                return;
            }
            for (MolAtom atom1 : atoms1) {
                MoleculeGraph parent = atom1.getParent();
                List<MolAtom> candidates = collectAtomsWithParent(atoms2, parent);
                // Zero candidates means no partner, and two or more make the pairing ambiguous;
                // both invalidate the bridge.
                if (candidates.size() != 1) {
                    // corresponding atom not found
                    invalidateBridge(group);
                    return;
                }
                MolAtom atom2 = candidates.get(0);
                // The search runs on the shared parent graph, so the distance counts only paths
                // inside that graph.
                MolBreadthFirstSearch bfs = new MolBreadthFirstSearch(parent);
                boolean reached = bfs.run(atom1, atom2);
                // Distance is counted in bonds: partners 2 bonds apart fail and partners 3 bonds
                // apart pass. Because of short-circuit evaluation, getDistance is only read when
                // reached is true.
                if (!reached || bfs.getDistance(atom2).get() < 3) {
                    //invalid connectivity
                    invalidateBridge(group);
                    return;
                }
            }
        }
    }

    /**
     * Invalidates the bridge and reports the atoms of both bridged R-groups.
     */
    private void invalidateBridge(RgroupInfo group) {
        group.setValid(false);
        atoms.addAll(group.getBridgedRgroup1().getAtoms());
        atoms.addAll(group.getBridgedRgroup2().getAtoms());
    }

    /**
     * Compares parents by reference, so an atom matches only when it belongs to the very same
     * graph object.
     */
    private static List<MolAtom> collectAtomsWithParent(List<MolAtom> atoms, MoleculeGraph parent) {
        List<MolAtom> result = new ArrayList<>();
        for (MolAtom atom : atoms) {
            if (atom.getParent() == parent) {
                result.add(atom);
            }
        }
        return result;
    }
}
