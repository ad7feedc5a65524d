/*
 * Finds R-group definitions that the R-group molecule never references and reports the atoms and
 * bonds of their members. The referenced indexes are gathered first. Only when some definition is
 * left out are the R-groups walked: each unreferenced one is marked invalid, and the invalid ids
 * are collected into the result. Expansion and result conversion are switched off, so the check
 * runs on the molecule exactly as given.
 */
package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.enumeration.ExpansionUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.util.rgmol.RgroupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks RgMolecules for unused R-group definitions.
 */
@CheckerInfo(name = "Unused R-group Checker", localMenuName = "Unused R-group Checker",
   description = "Detects molecules containing unused R-group definitions",
   noErrorMessage = "No unused R-group definintions found",
   oneErrorMessage = "unused R-group definintion",
   moreErrorMessage = "unused R-group definintions",
   severity = CheckerSeverity.WARNING,
   actionStringToken = "unusedrgroup,unusedrgroupreference",
   helpText = "Checker detects unused R-group definitions")
@PublicApi
public class UnusedRGroupChecker extends AbstractStructureChecker {

   /**
    * Constructor
    */
    public UnusedRGroupChecker() {
        super(StructureCheckerErrorType.UNUSED_RGROUP);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // Only R-group molecules can hold definitions, so any other input passes.
        if (!(molecule instanceof RgMolecule)) {
            return null;
        }
        final RgMolecule rgMol = (RgMolecule) molecule;
        final Set<Integer> usedRgIndexes = ExpansionUtil.getReferencedRgroupIndexes(rgMol);
        // If as many indexes are referenced as there are definitions, none is treated as unused; 3
        // definitions with 3 referenced indexes return null.
        if (usedRgIndexes.size() == rgMol.getRgroupCount()) {
            return null;
        }
        final Collection<RgroupInfo> rgroups = RgroupInfo.collectRgroups(molecule);
        final List<MolAtom> atoms = new ArrayList<>();
        final List<MolBond> bonds = new ArrayList<>();
        int errorCount = 0;
        for (RgroupInfo group : rgroups) {
            // Definitions are listed by id but references are held as indexes, so the id is turned
            // into an index before the lookup.
            final int rgIndex = rgMol.findRgroupIndex(group.getId());
            if (!usedRgIndexes.contains(rgIndex)) {
                errorCount++;
                // collectInvalidRgroupIds reads this invalid flag when the result is built.
                group.setValid(false);
                // Every atom and bond of every member of an unused group is marked, while
                // errorCount grows by one per group.
                for (Molecule member : group.getMembers()) {
                    for (int i = 0; i < member.getAtomCount(); i++) {
                        atoms.add(member.getAtom(i));
                    }
                    for (int j = 0; j < member.getBondCount(); j++) {
                        bonds.add(member.getBond(j));
                    }
                }
            }
        }
        return new RgroupCheckerResult(this, StructureCheckerErrorType.UNUSED_RGROUP, atoms, bonds,
                RgroupInfo.collectInvalidRgroupIds(rgroups), molecule, getErrorDescription(errorCount), getName(), getLocalMenuName(), getHelpText(), getIcon(), errorCount);
    }

    /**
     * Left empty because the molecule is never expanded, so the result's atoms and bonds already
     * belong to the input.
     */
    @Override
    protected void convertResult(Molecule originalMolecule, Molecule expandedMolecule, StructureCheckerResult result, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
    }

    /**
     * Returns the input unchanged and leaves both maps untouched, so the R-group definitions
     * remain for check1 to inspect.
     */
    @Override
    protected Molecule expandMolecule(Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        return molecule;
    }

}
