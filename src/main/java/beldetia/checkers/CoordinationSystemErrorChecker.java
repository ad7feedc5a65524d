/*
 * Reports misdrawn coordination systems by scanning the molecule's multicenter sgroups one at a
 * time. For each one it collects three kinds of bond: bonds from the central atom to its own
 * member atoms, coordination bonds from the central atom to another multicenter pseudo atom, and
 * coordination bonds from an atom coordinated to the center onto a member of the same sgroup. The
 * first sgroup that yields any such bond produces the result. A molecule with none yields null.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link StructureChecker} responsible for detection of various coordination system drawing problems.
 * 
 */

@CheckerInfo(
        name = "Coordination System Error Checker",
        localMenuName = "Coordination System Error",
        description = "Detects various coordination system drawing problems",
        noErrorMessage = "No invalid coordination system found",
        oneErrorMessage = "invalid coordination system found",
        moreErrorMessage = "invalid coordination systems found",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "coordsystem",
        helpText = "Checker detects errors in the use of coordinative bonds:"
                + "<table>"
                + "<tr><td>&loz; two multicenters connected with a bond</td></tr>"
                + "<tr><td>&loz; coordinated atom is connected to an atom of the same multicenter with a coordinative bond</td></tr>"
                + "<tr><td>&loz; multicenter merged with one of its atoms</td></tr>"
                + "</table>")

@PublicApi
public class CoordinationSystemErrorChecker extends AbstractStructureChecker {

    /**
     * Creates new {@link StructureChecker} object.
     */
    public CoordinationSystemErrorChecker() {
        super(StructureCheckerErrorType.INVALID_COORD_SYSTEM);
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // Sgroups are checked in index order, and the method returns inside the loop as soon as
        // one multicenter has error bonds. The result therefore lists only that multicenter's
        // bonds, and any later sgroups are not examined.
        for (int j = 0; j < mol.getSgroupCount(); j++) {
            // A fresh list is made for each sgroup. Sgroups that are not multicenters leave it
            // empty, so the check at the end of the loop body lets the scan continue.
            List<MolBond> errorBonds = new ArrayList<MolBond>();
            if (mol.getSgroup(j) instanceof MulticenterSgroup) {
                MulticenterSgroup mSgroup = (MulticenterSgroup) mol.getSgroup(j);
                MolAtom mAtom = mSgroup.getCentralAtom();
                // The member atoms are put into a list once so that the membership test for
                // coordinated atoms below can use contains.
                List<MolAtom> mPartners = Arrays.asList(mSgroup.getAtomArray());
                // A bond drawn directly between the central atom and one of its own member atoms
                // is always an error, whatever its type.
                for (int k = 0; k < mSgroup.getAtomCount(); k++) {
                    MolBond b = mAtom.getBondTo(mSgroup.getAtom(k));
                    if (b != null) {
                        errorBonds.add(b);
                    }
                }
                // Only the coordination bonds of the central atom are examined; bonds of any other
                // type from the center are left alone here.
                for (int k = 0; k < mAtom.getBondCount(); k++) {
                    MolBond b = mAtom.getBond(k);
                    // bond type 9: coordinative bond
                    if (b.getType() == MolBond.COORDINATION) {
                        MolAtom mAtom2 = b.getOtherAtom(mAtom);
                        // atomic number 137: multicenter pseudo atom
                        if (mAtom2.getAtno() == 137) {
                            errorBonds.add(b);
                        } else {
                            // Here the coordinated atom lies outside the multicenter. Example:
                            // members a, b and c, with central atom M bonded to metal X. If X also
                            // has a coordination bond to b, then bond X–b is reported.
                            if (!mPartners.contains(mAtom2)) {
                                for (MolAtom ma : mPartners) {
                                    MolBond bond = mAtom2.getBondTo(ma);
                                    // A coordinative bond from the coordinated atom to a
                                    // member of the same multicenter is reported; other
                                    // bonds to members are accepted.
                                    if ((bond != null) && (bond.getType() == MolBond.COORDINATION)) {
                                        errorBonds.add(bond);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!errorBonds.isEmpty()) {
                // No atoms are highlighted. The error count and the description are both based on
                // the number of collected bonds.
                return new DefaultStructureCheckerResult(this, new ArrayList<MolAtom>(), errorBonds, errorType, mol,
                        getErrorDescription(errorBonds.size()), getName(), getLocalMenuName(), getHelpText(), getIcon(),
                        errorBonds.size());
            }
        }
        return null;
    }
}
