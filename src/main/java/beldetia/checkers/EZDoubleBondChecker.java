/*
 * Warns about double bonds that have a defined cis or trans configuration outside small rings.
 * First it aromatizes a clone and collects the bonds that can be cis/trans and are perceived as
 * CIS or TRANS, mapping them back to the original by index. Then it removes every bond that lies
 * in an SSSR ring of fewer than 8 atoms, because its geometry is fixed by the ring. Whatever
 * remains is reported; an empty list gives null.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * This {@link StructureChecker} checks whether a double bond can be cis or trans.
 */
@CheckerInfo(
        name = "EZ Double Bond Checker",
        localMenuName = "EZ Double Bond",
        description = "Detects if a double bond can be cis or trans",
        noErrorMessage = "No E/Z double bond configuration found",
        oneErrorMessage = "E/Z double bond configuration found",
        moreErrorMessage = "E/Z double bond configurations found",
        severity = CheckerSeverity.WARNING,
        actionStringToken = "ezdoublebond",
        helpText = "Checker detects if a double bond can be cis or trans")

@PublicApi
public class EZDoubleBondChecker extends AbstractStructureChecker {

    /**
     * Creates new {@link StructureChecker} object.
     */
    public EZDoubleBondChecker() {
        super(StructureCheckerErrorType.EZ_DOUBLE_BOND);
    }

    @Override
    protected StructureCheckerResult check1(Molecule m) {
        List<MolBond> misses = getAromaticCisTrans(m);
        // A bond may appear several times in the ring list if it lies in several small rings.
        // Removal still works because each bond occurs only once in the candidate list.
        for (MolBond b : getRingBonds(m)) {
            misses.remove(b);
        }
        return misses.isEmpty() ? null
                : new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(), misses, errorType, m,
                        getErrorDescription(misses.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(),
                        misses.size());
    }

    private List<MolBond> getRingBonds(Molecule m) {
        List<MolBond> result = new ArrayList<MolBond>();
        // Rings come from the smallest set of smallest rings of the original, unaromatized
        // molecule, given as arrays of atom indices.
        int[][] sssr = m.getSSSR();
        for (MolBond b : m.getBondArray()) {
            // Only bonds that could be cis/trans are tested, and each one is matched against rings
            // by the indices of its two atoms.
            if (m.canBeCT(b)) {
                int a1 = m.indexOf(b.getAtom1());
                int a2 = m.indexOf(b.getAtom2());
                for (int[] ks : sssr) {
                    // Only rings with at most 7 atoms count. A double bond in cyclohexene (6
                    // atoms) is therefore dropped from the report, while one in cyclooctene (8
                    // atoms) stays.
                    if (ks.length < 8) {
                        boolean foundA1 = false;
                        boolean foundA2 = false;
                        for (int k : ks) {
                            if (a1 == k) {
                                foundA1 = true;
                            }
                            if (a2 == k) {
                                foundA2 = true;
                            }
                        }
                        // The bond belongs to the ring when both of its end atoms occur in that
                        // ring's index array.
                        if (foundA1 && foundA2) {
                            result.add(b);
                        }
                    }
                }
            }
        }
        return result;
    }

    private List<MolBond> getAromaticCisTrans(Molecule m) {
        List<MolBond> result = new ArrayList<MolBond>();
        // Aromatizing is done on a clone, so the caller's bond types are not changed by the stereo
        // perception.
        Molecule aromMol = m.clone();
        aromMol.aromatize();
        for (int i = 0; i < aromMol.getBondCount(); i++) {
            MolBond bond = aromMol.getBond(i);
            int stereo2 = aromMol.getStereo2(bond);
            // cis and trans configurations
            if (aromMol.canBeCT(bond) && (stereo2 == MolBond.CIS || stereo2 == MolBond.TRANS)) {
                // Index i maps the clone's bond back to the original's, so the result holds bonds
                // of the input molecule.
                result.add(m.getBond(i));
            }
        }
        return result;
    }

}
