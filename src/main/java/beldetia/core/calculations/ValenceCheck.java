/*
 * Decides whether an atom's bonds, charge, radicals and implicit hydrogens form an allowed
 * valence, and derives an implicit hydrogen count and sometimes a charge. The static check entry
 * picks one element-family method from the periodic-table column. Those methods set the atom's
 * valence error flag as they decide, and put proposed values in an AtomClass holder that check
 * copies back to the atom at the end. Most families first classify the atom into a
 * HybridisationState from per-type bond counts and the bonding electron count. When no state fits,
 * they fall back to the element's oxidation-state table. Nitrogens in aromatic rings are settled
 * by counting delocalized electrons over the enumerated rings, with a dearomatized copy of the
 * molecule used as a second opinion.
 */
package beldetia.core.calculations;

import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds only static checks for single atoms, plus two instance methods that either walk a whole
 * graph union or delegate one atom to the static entry.
 */
public class ValenceCheck {

    /**
     * Coarse class derived from bond counts, not geometry. NONE sends an atom to the
     * oxidation-state table. INVALID is produced only by the boron-family classifier, where it
     * lands in that method's default error branch.
     */
    enum HybridisationState {
        NONE,
        SP,
        SP2,
        SP3,
        SP3D,
        SP3D2,
        INVALID
    }

    /**
     * Scratch holder for one check call: family methods write proposed charge and implicit H count
     * here, and check copies them onto the atom afterwards. Both start at 0, so a branch that only
     * sets the error flag still leaves 0 to be compared with the atom's current values.
     */
    private static class AtomClass {

        protected MolAtom ma;
        protected int calculatedImplicitHCount = 0;
        protected int calculatedCharge = 0;
        /**
         * True when the charge-set bit was clear at the start of the call. Only then may check
         * overwrite the atom's charge, and several branches use it to infer a cation or an anion.
         */
        protected final boolean chargeNotSet;

        AtomClass(MolAtom a, boolean b) {
            ma = a;
            chargeNotSet = b;
        }
    }

    /**
     * Options used when ambiguous aromatic atoms are not ignored. Aromatic nitrogens then go
     * through ring electron counting instead of keeping their current values, and the traditional
     * pentavalent nitrogen forms are allowed.
     */
    private final static ValenceCheckOptions GLOBAL_AROMATIC = new ValenceCheckOptions.Builder()
            .setLocalAromaticChecking(false)
            .setTraditionalNitrogenAllowed(true)
            .build();
    /**
     * Default options, selected when the caller asks to ignore ambiguous aromatic atoms; they take
     * the local-aromatic path in the nitrogen check.
     */
    private final static ValenceCheckOptions LOCAL_AROMATIC = ValenceCheckOptions.DEFAULT;

    /**
     * Passes false, so the GLOBAL_AROMATIC options apply.
     */
    public static  void check(MolAtom a) {
        check(a, false);
    }

    /**
     * Maps the boolean onto one of the two preset option sets. Any other option values an atom's
     * graph may carry are not passed through this overload.
     */
    public static  void check(MolAtom a, boolean ignoreAmbiguousAromaticAtoms) {
        check(a, ignoreAmbiguousAromaticAtoms ? LOCAL_AROMATIC : GLOBAL_AROMATIC);
    }

    /**
     * Order matters: query bonds and a failing qprop check end the call before any element rule
     * runs. An explicit valence property bypasses the column rules entirely. The final block
     * copies proposed values back, but the charge only when it was not set by the user.
     */
    public static void check(MolAtom a, ValenceCheckOptions options) {
        // mark the atom as valence checked
        if ((a.getFlags() & 0x4000) == 0) {
            // The flag word is rewritten only when the valence-checked bit is missing.
            a.setFlags(a.getFlags() | 0x4000);
        }
        // Atoms with query bonds are not judged: they get no error and zero implicit hydrogens.
        if (a.hasQueryBonds()) {
            a.setValenceError(false);
            a.setImplicitHcount(0);
            return;
        }
        // If the atom's own query-property check leaves a valence error, that error stands and
        // neither charge nor hydrogens are recalculated.
        if (qpropCheck(a)) {
            return;
        }

        AtomClass ac = null;
        // 0x10000: charge set flag
        int chSet = a.getFlags() & 0x10000;
        boolean chargeNotSet = chSet == 0;
        int atomNumber = a.getAtno();
        // A negative valence property means none was given, so the column rules decide. Otherwise
        // the given valence alone fixes the hydrogen count.
        int valenceProp = a.getValenceProp();

        if (valenceProp < 0) {
            int columnNumber = PeriodicSystem.getColumn(atomNumber);
            // Columns without a rule, such as the transition-metal columns, reach the default
            // branch and are accepted with zero implicit hydrogens.
            switch ( columnNumber ) {
            case 1:
                ac = new AtomClass(a, chargeNotSet);
                checkAlkaliMetal(ac);
                break;
            case 2:
                ac = new AtomClass(a, chargeNotSet);
                checkAlkaliEarthMetal(ac);
                break;
            case 13:
                ac = new AtomClass(a, chargeNotSet);
                checkBoronFamily(ac);
                break;
            case 14:
                ac = new AtomClass(a, chargeNotSet);
                checkCarbonFamily(ac);
                break;
            case 15:
                ac = new AtomClass(a, chargeNotSet);
                checkNitrogenFamily(ac, options);
                break;
            case 16:
                ac = new AtomClass(a, chargeNotSet);
                checkOxigenFamily(ac);
                break;
            case 17:
                ac = new AtomClass(a, chargeNotSet);
                checkHalogen(ac);
                break;
            case 18:
                ac = new AtomClass(a, chargeNotSet);
                checkNobleGas(ac);
                break;
            default:
                a.setValenceError(false);
                a.setImplicitHcount(0);
                return;
            }
        } else {
            ac = new AtomClass(a, chargeNotSet);
            int electronCountInBonds = getBondingElectronCount(a);
            // Example: given valence 4 and a bonding electron count of 6 give nH = 4 - 3 = 1. A
            // count of 10 would give -1 and an error.
            int nH = valenceProp - (electronCountInBonds / 2);
            if (nH >= 0) {
                ac.calculatedCharge = a.getCharge();
                ac.calculatedImplicitHCount = nH;
                a.setValenceError(false);
                // For nitrogen or phosphorus with given valence 4 and no user charge, the fourth
                // bond is read as a cation, so the proposed charge becomes +1.
                if (valenceProp == 4 && (a.getAtno() == 7 || a.getAtno() == 15) && chargeNotSet) {
                    ac.calculatedCharge = 1;
                }
            } else {
                // ac keeps its zero defaults on this path, so the block below still resets an
                // unset charge to 0 and the implicit H count to 0.
                a.setValenceError(true);
            }
        }
        // After the charge is written, the charge-set bit is cleared again, so the written charge
        // is still treated as not set on the next check.
        if (chargeNotSet && ac.calculatedCharge != a.getCharge()) {
            a.setCharge(ac.calculatedCharge);
            a.setFlags(a.getFlags() & ~0x10000);
        }
        // A negative proposed H count is reported as an error and the stored count is left as it
        // was. Otherwise the count is written only when it differs.
        if (ac.calculatedImplicitHCount < 0) {
            a.setValenceError(true);
        } else if (ac.calculatedImplicitHCount != a.getImplicitHcount()) {
            a.setImplicitHcount(ac.calculatedImplicitHCount);
        }
    }

    /**
     * check qprop of atom and return the valenceError flag.
     *
     * @param a the atom
     * @return the valence error flag after the qprop check
     */
    private static boolean qpropCheck(MolAtom a) {
        a.qpropCheck();
        return a.hasValenceError();
    }

    /**
     * check valence of a noble gas atom
     *
     * @param ac
     */
    private static void checkNobleGas(AtomClass ac) {
        MolAtom a = ac.ma;
        int electronCountInBonds = getBondingElectronCount(a);
        int charge = a.getCharge();
        int radical = a.getRadicalCount();
        int atomNumber = a.getAtno();
        // The sum of |charge|, radicals and bonding electrons is zero only for a bare neutral atom
        // without radicals.
        if ((charge < 0 ? -charge : charge) + radical + electronCountInBonds == 0) {
            a.setValenceError(false);
            return;
        }

        if (radical != 0 || charge != 0) {
            a.setValenceError(true);
            return;
        }

        if (atomNumber < 36) {
            a.setValenceError(true);
            return;
        }

        // Halved to bond-order units. Example: four single bonds give 8 / 2 = 4, which passes only
        // the xenon branch, while two single bonds give 2 and pass for any gas from 36 up.
        electronCountInBonds /= 2;
        if (electronCountInBonds == 2) {
            a.setValenceError(false);
        } else if (atomNumber == 54 && electronCountInBonds % 2 == 0 && electronCountInBonds < 9) {
            a.setValenceError(false);
        } else {
            a.setValenceError(true);
        }
    }

    /**
     * check valence of a halogen atom
     *
     * @param ac
     */
    private static void checkHalogen(AtomClass ac) {
        MolAtom a = ac.ma;
        // An error is assumed until one of the branches below accepts the atom.
        a.setValenceError(true);
        int electronCountInBonds = getBondingElectronCount(a);
        int charge = a.getCharge();
        int radical = a.getRadicalCount();
        int bondCount = a.getRealBondCount();
        // A bare, neutral halogen carrying a radical is accepted with no hydrogens and charge 0.
        if (bondCount == 0 && charge == 0 && radical != 0) {
            a.setValenceError(false);
            ac.calculatedImplicitHCount = 0;
            ac.calculatedCharge = 0;
            return;
        }

        // check implicit hydrogens
        int nH = 1;
        nH += charge;
        nH -= electronCountInBonds / 2;
        nH -= radical;
        if (nH >= 0) {
            a.setValenceError(false);
            ac.calculatedImplicitHCount = nH;
            ac.calculatedCharge = charge;
        }

        // check oxidation states, use this instead of valence
        // because charge is important in this check, and
        // valences not take this into account
        int oxState = (electronCountInBonds / 2) - charge + radical;
        int atNo = a.getAtno();
        // Because && binds tighter than ||, bromine (35) is excluded only from state 7, and
        // fluorine (9) is excluded from all three states.
        if ( atNo > 9 &&
             (oxState == 3 || oxState == 5 || oxState == 7 && atNo != 35)
            ) {
            // count single bonds to atoms other than F, Cl and O;
            // double bonds to non-O atoms and higher order bonds
            // count as 20, so they are never accepted.
            // for bromine, only 3 and 5 ox states are allowed.
            int numberOfnotHalogenorOAtoms = 0;
            // Ligands with atomic numbers above 118 are not counted in either the single or the
            // double bond case.
            for (int i = 0; i < a.getBondCount(); i++) {
                MolBond mb = a.getBond(i);
                if (mb != null) {
                    int bondType = mb.getType();
                    if (bondType == MolBond.SINGLE) {
                        MolAtom ligand = mb.getOtherAtom(a);
                        int ligAtNo = ligand.getAtno();
                        if (ligAtNo != 9 && ligAtNo != 17
                                && ligAtNo != 8 && ligAtNo <= 118) {
                            numberOfnotHalogenorOAtoms++;
                        }
                    } else if (bondType == MolBond.DOUBLE) {
                        MolAtom ligand = mb.getOtherAtom(a);
                        int ligAtNo = ligand.getAtno();
                        if (ligAtNo != 8 && ligAtNo <= 118) {
                            numberOfnotHalogenorOAtoms += 20;
                        }
                    } else if (bondType > MolBond.DOUBLE) {
                        numberOfnotHalogenorOAtoms += 20;
                    }
                }
            }
            // At most one single bond to a ligand other than F, Cl or O is tolerated, and any
            // counted double or higher bond pushes the total past 1. Both outcomes override the
            // hydrogen result above with zero hydrogens and charge 0.
            if (numberOfnotHalogenorOAtoms > 1) {
                a.setValenceError(true);
                ac.calculatedImplicitHCount = 0;
                ac.calculatedCharge = 0;
            } else {
                a.setValenceError(false);
                ac.calculatedImplicitHCount = 0;
                ac.calculatedCharge = 0;
            }
        }
    }

    /**
     * check valence of an O-family atom
     *
     * @param ac
     */
    private static void checkOxigenFamily(AtomClass ac) {
        // Builds a base hydrogen count from the hybridisation state, then subtracts bond-order
        // units and radicals and adds the charge. In the generic path the error flag is only set
        // by the charge test here, and a negative count is caught later by check.
        MolAtom a = ac.ma;
        int electronCountInBonds = getBondingElectronCount(a);
        int charge = a.getCharge();
        int radical = a.getRadicalCount();
        int bonds[] = getBondCountsByType(a);
        HybridisationState hState
                = getOxigenFamilyHybridisationState(a, electronCountInBonds, bonds);
        int nH = 0;
        int bondCount = a.getRealBondCount();
        // The previous implicit H count is the sulfur fallback when the calculated count goes
        // negative.
        int prevHc = a.getImplicitHcount();

        // charge exceptions
        if (charge > 1) {
            // A charge above +1 is flagged here. Paths that end in the generic calculation below
            // leave this flag unchanged.
            a.setValenceError(true);
        }

        // Base counts are 2 for SP, SP3 and SP2 with one bond of type 2, 4 for SP3D and 6 for
        // SP3D2. Those states then run the common subtraction after the switch.
        switch ( hState ) {
        case SP:
            nH = 2;
            break;
        case SP2:
            // With one bond of type 2, the base is 2. Sulfur that also has two bonds of type 4
            // gets 2 more, for a base of 4.
            if (bonds[2] == 1) {
                nH = 2;
                if (a.getAtno() == 16
                        && bonds[4] == 2) {
                    nH += 2;
                }
            } else {
                // Without a bond of type 2, only a two-bond atom is accepted: bonding count 4 if
                // neutral with no radical, or count 6 with an existing charge of exactly +1. Both
                // cases get no hydrogens.
                if (bondCount == 2) {
                    if (electronCountInBonds == 4) {
                        if (charge == 0 && radical == 0) {
                            ac.calculatedImplicitHCount = 0;
                            ac.calculatedCharge = 0;
                            a.setValenceError(false);
                        } else {
                            a.setValenceError(true);
                        }
                    } else if (electronCountInBonds == 6) {
                        if (radical == 0 && charge == 1) {
                            ac.calculatedImplicitHCount = 0;
                            ac.calculatedCharge = charge;
                            a.setValenceError(false);
                        } else {
                            a.setValenceError(true);
                        }
                    } else {
                        a.setValenceError(true);
                    }
                } else {
                    a.setValenceError(true);
                }
                return;
            }
            break;
        case SP3:
            nH = 2;
            break;
        case SP3D:
            nH = 4;
            break;
        case SP3D2:
            nH = 6;
            break;
        case NONE:
            // checkOxStates returns true when the charge, hydrogen and radical sum is not in the
            // element's table, which becomes the error flag.
            a.setValenceError(checkOxStates(ac, a, charge, radical));
            return;
        default:
            break;
        }
        // now do the calculation
        nH -= electronCountInBonds / 2;
        // Tellurium (52) with two hydrogens left gets two more. Example: a bare tellurium is
        // reclassified from NONE to SP3, giving 2 - 0 + 2 = 4.
        if (a.getAtno() == 52 && nH == 2) {
            nH += 2;
        }
        nH += charge;
        nH -= radical;
        // exceptions for sulfur
        if (a.getAtno() == 16) {
            // Sulfur exceptions: a count of -2 with one more radical than charge becomes 0. A
            // count of -1 with one radical and a bonding count of at least 8 becomes 1.
            if (nH == -2 && radical - charge == 1) {
                nH = 0;
            }
            if (nH == -1 && radical == 1 && electronCountInBonds >= 8) {
                nH = 1;
            }
            // keep the previous implicit H count instead of a negative one
            if (nH < 0 && prevHc > 0) {
                nH = prevHc;
            }
        }
        ac.calculatedImplicitHCount = nH;
        ac.calculatedCharge = charge;
    }

    /**
     * Starts from the carbon-family classification, then adjusts sulfur and heavier atoms (atomic
     * number 16 and up) unless they have exactly two bonds of type 4. Example: sulfur with two
     * double and two single bonds is NONE for carbon rules, but its bonding count of 12 makes it
     * SP3D2, so the oxygen check gives 6 - 6 = 0 hydrogens.
     */
    private static HybridisationState getOxigenFamilyHybridisationState(
            MolAtom a,
            int electronCountInBonds,
            int[] bonds) {

        HybridisationState result = getCarbonFamilyHybridisationState(a, electronCountInBonds, bonds);

        final int atno = a.getAtno();
        if ( atno >= 16) {
            // exceptions for elements below oxygen
            if (bonds[4] != 2) {
                if (electronCountInBonds == 8) {
                    result = HybridisationState.SP3D;
                } else if (electronCountInBonds > 8) {
                    result = HybridisationState.SP3D2;
                }
            }
            // Unbonded tellurium and polonium are classified NONE by the carbon rules, and are
            // moved to SP3 so they get a hydrogen count instead of the oxidation-state table.
            if (result == HybridisationState.NONE && (atno == 52 || atno == 84)) {
                result = HybridisationState.SP3;
            }
        }

        return result;
    }

    /**
     * check valence of an N-family atom
     *
     * @param ac
     * @param options
     */
    private static void checkNitrogenFamily(AtomClass ac,
                                            ValenceCheckOptions options) {
        // Most branches return directly with the error flag and proposed values set. Only the
        // break statements reach the final line, which marks an error. prevHc is the fallback
        // wherever a derived count would go negative.
        MolAtom a = ac.ma;
        int electronCountInBonds = getBondingElectronCount(a);
        int charge = a.getCharge();
        int radical = a.getRadicalCount();
        int[] bondCountsByType = getBondCountsByType(a);
        HybridisationState hState
                = getNitrogenFamilyHybridisationState(a, electronCountInBonds, bondCountsByType);
        int bondCount = a.getRealBondCount();
        int prevHc = a.getImplicitHcount();

        int nH = 0;
        // Under SP, the two double-bond case infers a cation, while the triple-bond case computes
        // hydrogens from charge and bond order.
        switch ( hState ) {
        case SP:
            if (bondCountsByType[3] != 1) {
                if (bondCountsByType[2] == 2) {
                    nH = -charge - radical;
                    if (bondCountsByType[1] == 1
                            && charge == 0 && radical == 0 && electronCountInBonds == 10) {
                        a.setValenceError(false);
                        ac.calculatedCharge = 0;
                        ac.calculatedImplicitHCount = 0;
                        return;
                    } else {
                        // Two double bonds otherwise imply a cation. If the charge may be
                        // inferred, or already is +1, a two-bond atom gets charge +1 and no
                        // hydrogens. More bonds make it an error.
                        ac.calculatedCharge = 1;
                        if (ac.chargeNotSet || charge == 1) {
                            if (bondCount == 2) {
                                a.setValenceError(false);
                                ac.calculatedCharge = 1;
                                ac.calculatedImplicitHCount = 0;
                                return;
                            } else {
                                a.setValenceError(true);
                                return;
                            }
                        } else if (bondCount == 2
                                && a.getLigand(0).getAtno() == 8
                                && a.getLigand(1).getAtno() == 8
                                && radical == 0 && charge == 0) {
                            a.setValenceError(false);
                            ac.calculatedCharge = 0;
                            ac.calculatedImplicitHCount = nH;
                            return;
                        } else {
                            a.setValenceError(true);
                            return;
                        }
                    }
                } else {
                    a.setValenceError(true);
                    return;
                }
            } else {

                // Example: a nitrile nitrogen with one triple bond has bonding count 6, so nH = 0
                // - 0 - (3 - 3) = 0. Adding charge +1 would give 1.
                nH = charge - radical - ((electronCountInBonds / 2) - 3);
                if (nH < 0 && prevHc > 0) {
                    nH = prevHc;
                }

                ac.calculatedCharge = charge;
                ac.calculatedImplicitHCount = nH;
                a.setValenceError(false);
                return;
            }
        case SP2:
            // accept custom valences in rings
            if (bondCountsByType[4] > 0) {
                // This path applies only when the parent is a Molecule whose "ValenceCheck"
                // property object equals "N". The caller then chooses between keeping existing
                // values and a small set of ring patterns.
                MoleculeGraph m = a.getParent();
                if (m != null && m instanceof Molecule
                        && "N".equals(((Molecule) m)
                                .getPropertyObject("ValenceCheck"))) {
                    // Low bonding counts keep the previous hydrogen count, but a previous count
                    // above 1 is replaced by 0.
                    if (electronCountInBonds < 7) {
                        ac.calculatedCharge = charge;
                        if (prevHc > 1) {
                            prevHc = 0;
                        }
                        ac.calculatedImplicitHCount = prevHc;
                        a.setValenceError(false);
                        return;
                    }
                    // Two bonds of type 4 plus a double bond is accepted only neutral, without
                    // radicals, and when the options allow traditional nitrogens.
                    if (bondCountsByType[4] == 2
                            && bondCountsByType[2] == 1) {
                       if (charge!=0 || radical != 0 || !options.isTraditionalNitrogensAllowed())   {
                           a.setValenceError(true);
                           return;
                       }
                        ac.calculatedCharge = 0;
                        ac.calculatedImplicitHCount = 0;
                        a.setValenceError(false);
                        return;
                    }
                    if (bondCountsByType[4] == 2
                            && bondCountsByType[1] == 1) {
                        ac.calculatedCharge = charge;
                        if (prevHc > 1) {
                            prevHc = 0;
                        }
                        ac.calculatedImplicitHCount = prevHc;
                        a.setValenceError(false);
                        return;
                    }
                    a.setValenceError(true);
                    return;
                }
                // aromatic ring: with local checking keep the current values,
                // otherwise check the aromatic rings of the atom
                if (options.isLocalAromatic()) {
                    ac.calculatedImplicitHCount
                            = ac.ma.getImplicitHcount();
                    ac.calculatedCharge = ac.ma.getCharge();
                    return;
                }
                checkAromaticNitrogen(ac, bondCountsByType, electronCountInBonds, options);
                return;

            } else {
                // Example: an imine nitrogen with one double and one single bond has bonding count
                // 6, so nH = 3 - 3 = 0.
                nH = 3;
                nH += charge;
                nH -= radical;
                nH -= electronCountInBonds / 2;
                // A neutral nitrogen drawn with two double bonds to oxygen reaches SP2 with
                // bonding count 10, giving 3 - 5 = -2. This is accepted as 0. The helper also
                // counts a double bond to sulfur.
                if ( nH == -2 && charge == 0 && radical == 0
                        && hasDoubleBondedOxigen(a)) {
                    // nitro group
                    nH = 0;
                }
                ac.calculatedImplicitHCount = nH;
                ac.calculatedCharge = charge;
                return;
            }
        case SP3:
            // Example: nitrogen with three single bonds and no charge gives 3 - 3 = 0. With four
            // single bonds it gives -1, which the branch below turns into a cation.
            nH = 3;
            nH += charge;
            nH -= radical;
            nH -= electronCountInBonds / 2;
            // A +1 charge that was not set by the user is dropped when the neutral form fits.
            // Example: three single bonds with inferred +1 give nH = 1, and the proposal becomes
            // charge 0 with no hydrogens.
            if (nH == 1 && ac.chargeNotSet && charge == 1) {
                ac.calculatedImplicitHCount = 0;
                ac.calculatedCharge = 0;
                a.setValenceError(false);
                return;
            } else if (nH < 0) {
                if (ac.chargeNotSet && nH == -1) {
                    // one bond too many: make it a cation
                    ac.calculatedImplicitHCount = 0;
                    ac.calculatedCharge = 1;
                    a.setValenceError(false);
                    return;
                } else if (prevHc > 0) {
                    ac.calculatedImplicitHCount = prevHc;
                    ac.calculatedCharge = charge;
                    a.setValenceError(false);
                    return;
                } else {
                    a.setValenceError(true);
                }
            } else {
                a.setValenceError(false);
                ac.calculatedImplicitHCount = nH;
                ac.calculatedCharge = charge;
                return;
            }
            // Only the unrecoverable negative count breaks out of SP3, leading to the error at the
            // end.
            break;
        case SP3D:
            if (a.getAtno() == 7) {
                a.setValenceError(true);
                return;
            } else if (electronCountInBonds <= 10) {
                // Example: phosphorus with five single bonds has bonding count 10, so nH = 5 - 5 =
                // 0. Counts above 10 break out to the final error.
                nH = 5 - (electronCountInBonds / 2) - radical + charge;
                if (nH < 0 && prevHc > 0) {
                    nH = prevHc;
                }
                if (nH >= 0 && nH < 6) {
                    ac.calculatedCharge = charge;
                    ac.calculatedImplicitHCount = nH;
                    a.setValenceError(false);
                } else {
                    a.setValenceError(true);
                }
                return;
            }
            break;
        case SP3D2:
            if (a.getAtno() == 7) {
                a.setValenceError(true);
                return;
            } else if (electronCountInBonds == 14 && radical == 0 && charge == 0) {
                a.setValenceError(false);
                return;
            }
            break;
        case NONE:
            a.setValenceError(checkOxStates(ac, a, charge, radical));
            return;
        default:
            break;
        }
        // Reached only through break statements: SP3 with an unrecoverable negative count, SP3D
        // above bonding count 10, SP3D2 that does not match, and any other state.
        a.setValenceError(true);
    }

    /**
     * Returns true on the first double bond to oxygen or sulfur (atomic number 8 or 16).
     */
    private static boolean hasDoubleBondedOxigen(MolAtom a) {
        for (int i = 0; i < a.getBondCount(); ++i) {
                MolBond mb = a.getBond(i);
                if (mb!=null) {
                    if (mb.getType()== MolBond.DOUBLE) {
                        int atno = mb.getOtherAtom(a).getAtno();
                        if (atno == 8 || atno == 16) {
                            return true;
                        }
                    }
                }
        }
        return false;
    }

    /**
     * Builds one verdict per aromatic ring containing the atom and keeps those that disagree with
     * the atom's current state. The last disagreeing verdict is applied only if dearomatizing a
     * copy of the molecule does not vindicate the atom. Otherwise the current hydrogen count and
     * charge are kept without error.
     */
    private static void checkAromaticNitrogen(AtomClass ac, int[] bondCountsByType, int electronCountInBonds, ValenceCheckOptions options) {
        MolAtom a = ac.ma;
        int charge = a.getCharge();
        Set<Set<MolAtom>> rings = AromaticRingEnumerator.findAromaticRings(a);
        if ( rings.isEmpty() ) {
            ac.calculatedImplicitHCount = a.getImplicitHcount();
            ac.calculatedCharge = charge;
            a.setValenceError(false);
        }

        ArrayList<RingValenceResult> ringValenceResults = collectRingValenceResults(a, bondCountsByType, electronCountInBonds, options, rings);

        // A ring disagrees when it reports an error or proposes a hydrogen count different from
        // the atom's current one.
        List<RingValenceResult> erroneousResults = ringValenceResults.stream().filter(res ->
                res.hasValenceError || res.implicitHCount != a.getImplicitHcount()
        ).toList();
        if ( !erroneousResults.isEmpty() && !isDearomatizedOK(a)) {
            RingValenceResult selectedResult = erroneousResults.get(erroneousResults.size() - 1);
            a.setValenceError(selectedResult.hasValenceError);
            ac.calculatedImplicitHCount = selectedResult.implicitHCount;
            ac.calculatedCharge = selectedResult.charge;
        } else {
            a.setValenceError(false);
            ac.calculatedImplicitHCount = a.getImplicitHcount();
            ac.calculatedCharge = a.getCharge();
        }

    }

    private static ArrayList<RingValenceResult> collectRingValenceResults(MolAtom a, int[] bondCountsByType, int electronCountInBonds, ValenceCheckOptions options, Set<Set<MolAtom>> rings) {
        int charge = a.getCharge();
        ArrayList<RingValenceResult> ringValenceResults = new ArrayList<>();
        for (Set<MolAtom> ringToCheck : rings) {
            int nH = 0;
            /*
             * rules:
             * - count how many electrons the other atoms can add to the delocalized p system
             *   see getDelocalizedElectronCountOfRing
             * - the atoms have to satisfy the "rule of 4n+2" ( 2,6,10, etc)
             * - then calculate how many electrons are needed to fill up the next valid count
             */
            int othersElectronContributionToDelocalizedSystem = getDelocalizedElectronCountOfRing(ringToCheck, a);
            // Integer division picks the 4n+2 target at or just above the others' count. Example:
            // pyridine's five carbons give 5, so n = 1 and the nitrogen must add 1. Pyrrole's four
            // carbons give 4, so it must add 2 and gets one base hydrogen. A count of 6 gives n =
            // 2 and a need of 4, which yields base 0.
            int n = (othersElectronContributionToDelocalizedSystem+2) / 4;
            int atomsElectronContributionToDelocalizedSystem = 4 * n + 2 - othersElectronContributionToDelocalizedSystem;
            if ( atomsElectronContributionToDelocalizedSystem == 1 ) {
                nH = 0;
                // A one-electron contributor with bonding count 10 and a bond of type 2 is the
                // pentavalent form. It keeps 2 - charge hydrogens only if traditional nitrogens
                // are allowed, the charge is 0 or +1 and there is no radical. Otherwise the ring
                // yields an error verdict.
                if (electronCountInBonds == 10 && bondCountsByType[2] != 0) {
                    nH = 2 - charge;
                    boolean accepted = options.isTraditionalNitrogensAllowed() && (charge == 0 || charge == 1) && a.getRadicalCount() == 0;
                    if ( !accepted ) {
                        ringValenceResults.add(new RingValenceResult(0, charge, true));
                        continue;
                    }
                }
            } else if ( atomsElectronContributionToDelocalizedSystem == 2 ) {
                nH = 1;
            } else {
                nH = 0;
            }

            // Bonding electrons counted as belonging to the aromatic system are subtracted so that
            // only the remaining bonds reduce the base hydrogen count. The baseline is 6, reduced
            // to 4 for the pyrrole-type case or to 3 for three bonds of type 4.
            int electronCountInAromaticBonds = 6;
            if ( a.getImplicitHcount() + bondCountsByType[1] - charge == 1 ) {
                // pyrrole: one Hydrogen + 1 single bond
                electronCountInAromaticBonds -= 2;
            } else if ( bondCountsByType[4] == 3 ) {
                electronCountInAromaticBonds -= 3;
            }
            nH -= (electronCountInBonds - electronCountInAromaticBonds) / 2;
            nH += charge;
            nH -= a.getRadicalCount();
            // The atom's own charge is reported, and only a count above 2 is marked as an error. A
            // negative count is returned without the error flag.
            ringValenceResults.add(new RingValenceResult(nH, a.getCharge(), nH > 2));
        }
        return ringValenceResults;
    }

    /**
     * One ring's verdict: proposed implicit H count, charge, and whether the ring pattern failed.
     */
    record RingValenceResult(int implicitHCount, int charge, boolean hasValenceError) {};

    /**
     * Works on a clone, so the real molecule is not dearomatized. The counterpart atom is taken
     * from the clone at the same index as the original atom in its parent. The result is true only
     * when no aromatic bond remains on it and its own valence check passes.
     */
    private static boolean isDearomatizedOK(MolAtom a) {
        MoleculeGraph dearomatized = a.getParent().clone();
        new DearomatizePlus(true).dearomatize(dearomatized);
        int atomIdx = a.getParent().indexOf(a);
        MolAtom dearomatizedAtom = dearomatized.getAtom(atomIdx);
        return getAromaticBondCount(dearomatizedAtom) == 0L && !hasValenceError(dearomatizedAtom);
    }

    private static long getAromaticBondCount(MolAtom atom) {
        return atom.bonds().stream()
                .filter(b -> b.getBondType() == BondType.AROMATIC)
                .count();
    }

    /**
     * Runs the atom's valence check before reading the flag, so the flag reflects the atom's
     * current bonds.
     */
    private static boolean hasValenceError(MolAtom atom) {
        atom.valenceCheck();
        return atom.hasValenceError();
    }

    /**
     * returns the delocalized electron count of a ring atoms. It excludes
     * the delocalized electron count of excludedAtom
     * @param ringAtoms
     * @param excludedAtom
     * @return
     */
    private static int getDelocalizedElectronCountOfRing(Set<MolAtom> ringAtoms, MolAtom excludedAtom) {
        int result = 0;
        for(MolAtom a: ringAtoms) {
            // The excluded atom is the one whose contribution is being solved for, so it is left
            // out of the sum.
            if ( a != excludedAtom ) {
                result += getDelocalizedElectronCountOfAtom(a, ringAtoms);
            }
        }
        return result;
    }

    /**
     * Returns how many electrons one ring atom gives to the delocalized system, by element and
     * charge. For carbon, the first double bond found decides: a double bond to carbon gives 1. A
     * double bond to N, S or P gives 1 only when findSmallestRings with limit 7 finds a ring for
     * that partner. Any other double-bond partner gives 0.
     */
    private static int getDelocalizedElectronCountOfAtom(MolAtom a, Set<MolAtom> ring) {
        int charge = a.getCharge();
        MolAtom other;
        switch ( a.getAtno() ) {
            case 6:
                for (int j = 0; j < a.getBondCount(); j++) {
                    MolBond mb = a.getBond(j);
                    if (mb != null) {
                        if ( mb.getType() == MolBond.DOUBLE ) {
                            other = mb.getOtherAtom(a);
                            if (other != null) {
                                if ( other.getAtno() == 6 ) {
                                    return 1;
                                }
                                if ( other.getAtno() == 7 || other.getAtno() == 16 || other.getAtno() == 15) {
                                    return AromaticRingEnumerator.findSmallestRings(other, 7).isEmpty() ? 0 : 1;
                                }
                                // the rest have no delocalizable electrons.
                                return 0;
                            }
                        } else if ( mb.getType() == MolBond.AROMATIC ) {
                            other = mb.getOtherAtom(a);
                            if (other != null && !ring.contains(other)) {
                                // aromatic bond to an atom outside the ring
                                return 1;
                            }
                        }
                    }
                }
                // A carbon without a deciding bond gives 1 when neutral, 0 as a cation, and the
                // nitrogen-like count as an anion.
                if (charge == -1) {
                    // [cH-]1ccccc1
                    return getNitrogenLikeDelocalizedElectronCount(a);
                } else {
                    if (charge == 1) {
                        return 0;
                    }
                    return 1;
                }
            case 7:
            case 15:
                if (charge == -1) {
                    // An anionic N or P gives 1 only when it has implicit hydrogens and a real
                    // bond count other than 2, otherwise 2. Neutral ones use the nitrogen-like
                    // rule, and cations give 1.
                    return a.getImplicitHcount() != 0 && a.getRealBondCount()!=2 ? 1 : 2;
                } else if (charge == 0) {
                    return getNitrogenLikeDelocalizedElectronCount(a);
                } else {
                    return 1;
                }
            case 8:
            case 16:
            case 34:
            case 52:
            case 84:
                // Chalcogens give their lone pair, 2, unless they are cations, which use the
                // nitrogen-like rule. Any other element counts as 1.
                return charge == 1 ? getNitrogenLikeDelocalizedElectronCount(a) : 2;
            default:
                return 1;
        }
    }

    /**
     * Example: a pyridine-type nitrogen with two ring bonds and no hydrogen gives 1. A
     * pyrrole-type nitrogen carrying one implicit hydrogen gives 2.
     */
    private static int getNitrogenLikeDelocalizedElectronCount(MolAtom a) {
        // 1 electron if the atom has no radical, not exactly one implicit H,
        // and at most 2 bonds or a double bond to O or S; otherwise 2
        return a.getRadicalCount() != 1 && a.getImplicitHcount() != 1 && (a.getRealBondCount() <= 2 || hasDoubleBondedOxigen(a)) ? 1 : 2;
    }

    /**
     * Starts from the carbon-family classification. A nitrogen double bonded to oxygen with
     * bonding count 10 is treated as SP2. Heavier atoms are promoted to SP3D at bonding count 8
     * with charge below 1, or with more than three implicit hydrogens, and to SP3D2 at count 12
     * with charge below 1. A cation with four implicit hydrogens keeps the carbon result.
     */
    private static HybridisationState getNitrogenFamilyHybridisationState(
            MolAtom a,
            int electronCountInBonds,
            int[] bonds) {
        HybridisationState result = getCarbonFamilyHybridisationState(a, electronCountInBonds, bonds);

        if (a.getAtno() == 7) {
            // nitrogen double bonded to oxygen
            boolean nHasDoubleBondedO = false;
            for (int i = 0; i < a.getBondCount(); i++) {
                if (a.getBond(i).getType() == MolBond.DOUBLE && a.getLigand(i).getAtno() == 8) {
                    nHasDoubleBondedO = true;
                    break;
                }
            }
            if (nHasDoubleBondedO) {
                if (electronCountInBonds == 10) {
                    result = HybridisationState.SP2;
                }
            }
        } else if (((electronCountInBonds == 8 && a.getCharge() < 1)) || a.getImplicitHcount() > 3) {
            if (a.getImplicitHcount() == 4 && a.getCharge() == 1) {
                return result;
            } else {
                result = HybridisationState.SP3D;
            }
        } else if (electronCountInBonds == 12 && a.getCharge() < 1) {
            result = HybridisationState.SP3D2;
        }
        // Antimony (51) classified NONE is moved to SP3, so it gets a hydrogen count instead of
        // the oxidation-state table.
        if (result == HybridisationState.NONE && a.getAtno() == 51) {
            result = HybridisationState.SP3;
        }
        return result;
    }

    private static void checkCarbonFamily(AtomClass ac) {
        // Uses one base count, 4 - |charge| - radicals - bond-order units, and adjusts it per
        // hybridisation state. Example: a carbon with one single bond gets 4 - 1 = 3. Either a +1
        // or a -1 charge lowers that to 2.
        MolAtom a = ac.ma;
        int electronCountInBonds = getBondingElectronCount(a);
        int charge = a.getCharge();
        int radical = a.getRadicalCount();
        int bonds[] = getBondCountsByType(a);
        HybridisationState hState
                = getCarbonFamilyHybridisationState(a, electronCountInBonds, bonds);

        int nH = 4;
        int implHnum = 0;
        int bondCount = a.getRealBondCount();

        implHnum = nH - Math.abs(charge) - radical - (electronCountInBonds / 2);

        switch ( hState ) {
        case SP:
            // A one-bond SP carbon must hold a triple bond and ends with 0 or 1 hydrogen. Example:
            // a terminal alkyne carbon gives 4 - 3 = 1. Lead (82) with a count of 2 is accepted
            // but leaves the proposed values at 0.
            if (bondCount == 1) {
                if (bonds[3] != 1) {
                    a.setValenceError(true);
                } else {
                    if (!(implHnum < 0 || implHnum > 1)) {
                        a.setValenceError(false);
                        ac.calculatedImplicitHCount = implHnum;
                        ac.calculatedCharge = charge;
                    } else {
                        a.setValenceError(true);
                        //fix for Pb
                        if (implHnum == 2 && a.getAtno() == 82) {
                            a.setValenceError(false);
                            return;
                        }
                    }
                }
            } else if (bondCount == 2
                    && electronCountInBonds == 8
                    && radical == 0 && charge == 0) {
                // cumulated double bonds
                ac.calculatedCharge = 0;
                ac.calculatedImplicitHCount = 0;
                a.setValenceError(false);
            } else {
                a.setValenceError(true);
            }
            return;
        case SP2:
            // One bond of type 2 proposes charge 0 and the base count. Example: one double and one
            // single bond give 4 - 3 = 1. This branch does not test for a negative count; check
            // flags it.
            if (bonds[2] == 1) {
                ac.calculatedCharge = 0;
                ac.calculatedImplicitHCount = implHnum;
                a.setValenceError(false);
                return;
            } else if (bondCount == 2) {
                ac.calculatedCharge = charge;
                // Charged two-bond carbons keep their current hydrogen count. A single or triple
                // bond paired with a bond of type 4 or an aromatic bond costs one more hydrogen.
                // The result must lie in 0..2.
                if (charge == 1 || charge == -1) {
                    implHnum = a.getImplicitHcount();
                }
                if (bonds[1] == 1 &&
                        bonds[4] == 1) {
                    implHnum--;
                } else if (bonds[BondType.TRIPLE.ordinal()] == 1 &&
                        bonds[BondType.AROMATIC.ordinal()] == 1) {
                    implHnum--;
                }
                if (!(implHnum < 0 || implHnum > 2)) {
                    a.setValenceError(false);
                    ac.calculatedImplicitHCount = implHnum;
                    ac.calculatedCharge = charge;
                } else {
                    a.setValenceError(true);
                }
                return;
            } else if (bondCount == 3) {
                // Three-bond carbons with bonding count 6 as an anion, or 7 to 10, are accepted
                // without radicals and with |charge| at most 1. Neutral ones get no hydrogens, and
                // charged ones keep the base count.
                if ((electronCountInBonds == 6 && charge == -1)
                        || (electronCountInBonds >= 7 && electronCountInBonds <= 10)) {
                    if (charge * charge > 1 || radical != 0) {
                        a.setValenceError(true);
                    } else {
                        if (charge != 0) {
                            ac.calculatedImplicitHCount = implHnum;
                        } else {
                            ac.calculatedImplicitHCount = 0;
                        }
                        ac.calculatedCharge = charge;
                        a.setValenceError(false);
                    }
                    return;
                } else if (bonds[4] == 2 &&
                        bonds[1] == 1) {
                    if (charge == 1) {
                        ac.calculatedCharge = 1;
                        ac.calculatedImplicitHCount = implHnum;
                        a.setValenceError(false);
                        return;
                    }
                    // The error set here is repeated by the bond-count test below, because a
                    // three-bond atom never matches the one-bond case.
                    a.setValenceError(true);
                } else if (
                        bonds[4] == 3 && charge == 1) {
                    ac.calculatedImplicitHCount = 0;
                    ac.calculatedCharge = charge;
                    a.setValenceError(false);
                    return;
                } else if (bonds[9] == 1) {
                    ac.calculatedCharge = 0;
                    ac.calculatedImplicitHCount = implHnum;
                    a.setValenceError(false);
                    return;
                }
            } else if (bondCount == 4 && charge == 1 && radical == 0) {
                ac.calculatedCharge = 1;
                // Example: a four-bond carbon cation with four single bonds gives 5 - 4 = 1
                // hydrogen.
                ac.calculatedImplicitHCount = 5 - (electronCountInBonds / 2);
                a.setValenceError(false);
                return;
            }
            if (bondCount == 1) {
                // A one-bond carbon reaching this point, with no bond of type 2, uses 3 + charge -
                // radicals - bond-order units instead of the base count.
                implHnum = 3 + charge
                        - radical
                        - electronCountInBonds / 2;
                ac.calculatedCharge = charge;
                ac.calculatedImplicitHCount = implHnum;
                a.setValenceError(false);
            } else {
                a.setValenceError(true);
            }
            return;
        case SP3:
            implHnum = 4;
            // Example: lead with two single bonds gives 4 - 2 = 2, which the lead rule lowers to
            // 0. A negative count is an error here instead of being left for check.
            implHnum -= charge < 0 ? -charge : charge;
            implHnum -= radical;
            implHnum -= electronCountInBonds / 2;
            if (implHnum < 0) {
                a.setValenceError(true);
                return;
            } else {
                if (a.getAtno() == 82 && implHnum >= 2) {
                    implHnum -= 2;
                }
                a.setValenceError(false);
                ac.calculatedImplicitHCount = implHnum;
                ac.calculatedCharge = charge;
                return;
            }
        case SP3D:
        case SP3D2:
        case NONE:
            // tin and lead + Ge
            if (electronCountInBonds > 8 && a.getImplicitHcount() == 2) {
                a.setImplicitHcount(0);
            }
            a.setValenceError(checkOxStates(ac, a, charge, radical));
            return;
        default:
            a.setValenceError(true);
        }
    }

    /**
     * checks if charge + implicit H count + radical count of the atom is
     * one of its oxidation states.
     * @param ac AtomClass; its calculated charge and implicit H count are set
     * only if the oxidation state is valid.
     * @param a MolAtom
     * @param charge charge of the atom
     * @param radical radical count of the atom
     * @return true if the oxidation state is not valid. Otherwise ac's valence values
     * are not modified!
     */
    private static boolean checkOxStates(
            AtomClass ac,
            MolAtom a,
            int charge,
            int radical) {
        int atNo = a.getAtno();
        int impH = a.getImplicitHcount();
        // Bonds are not part of this sum. Example: charge 0, two implicit hydrogens and no radical
        // give 2, which is accepted if 2 is among the element's listed oxidation states.
        int oxState = charge + impH + radical;

        for (int i = 0; i < MolAtom.numoxstatesOf(atNo); i++) {
            if (oxState == MolAtom.oxstateOf(atNo, i)) {
                ac.calculatedCharge = charge;
                ac.calculatedImplicitHCount = impH;
                return false;
            }
        }
        return true;
    }

    /**
     * Default SP3. Any bond of type 4, or one bond of type 2 without a triple bond, gives SP2. Two
     * bonds of type 2 give SP only without single or triple bonds, otherwise NONE. One triple bond
     * gives SP unless there are at least two single bonds or any double bond. A bond-order sum of
     * 5 or 6 over types 1 to 3 then overrides with SP3D or SP3D2. An unbonded atom of atomic
     * number 50 or above becomes NONE.
     */
    private static HybridisationState
            getCarbonFamilyHybridisationState(
                    MolAtom a,
                    int electronCountInBonds,
                    int[] bonds) {

        HybridisationState result = HybridisationState.SP3;

        if (bonds[2]
                == 1 && bonds[3] == 0
                || bonds[4] > 0) {
            result = HybridisationState.SP2;
        } else if (bonds[2] == 2) {

            if (bonds[1] == 0 && bonds[3] == 0) {
                result = HybridisationState.SP;
            } else {
                result = HybridisationState.NONE;
            }
        } else if (bonds[3] == 1) {
            if (bonds[1] >= 2 ||
                    bonds[2] != 0) {
                result = HybridisationState.NONE;
            } else {
                result = HybridisationState.SP;
            }
        }
        // Example: five single bonds sum to 5 and give SP3D, and six single bonds give SP3D2,
        // whatever the earlier choice was.
        if (bonds[1] + 2 * bonds[2] + 3 * bonds[3] == 5) {
            result = HybridisationState.SP3D;
        }
        if (bonds[1] + 2 * bonds[2] + 3 * bonds[3] == 6) {
            result = HybridisationState.SP3D2;
        }

        if (electronCountInBonds == 0 && a.getAtno() >= 50) {
            result = HybridisationState.NONE;
        }
        return result;
    }

    private static void checkBoronFamily(AtomClass ac) {
        // Dispatches on a classification built only from the real bond count and the bonding
        // electron count. Boron-family atoms reaching NONE use the oxidation-state table, and
        // INVALID always ends in an error.
        MolAtom a = ac.ma;
        int electronCountInBonds = getBondingElectronCount(a);
        int charge = a.getCharge();
        int radical = a.getRadicalCount();

        HybridisationState hState
                = getBoronFamilyHybridisationState(a, electronCountInBonds);
        int implHnum = 0;
        switch ( hState ) {
        case SP:
            if (radical != 0) {
                a.setValenceError(true);
                return;
            }
            // With bonding count 8, the atom becomes an anion when its charge is -1 or may be
            // inferred, giving -1 - (-1) - 0 = 0 hydrogens. A fixed charge of 0 gives -1, which
            // check flags.
            if (electronCountInBonds == 8) {
                if (charge == -1 || ac.chargeNotSet) {
                    ac.calculatedCharge = -1;
                    charge = -1;
                }
                ac.calculatedImplicitHCount = -1 - charge - radical;
                a.setValenceError(false);
            } else if (electronCountInBonds == 6) {
                if (charge != 0) {
                    a.setValenceError(true);
                    return;
                }
                ac.calculatedImplicitHCount = 0;
                a.setValenceError(false);
            } else {
                a.setValenceError(true);
            }
            return;
        case SP2:
            // Example: a bare boron is SP2 with bonding count 0 and gets 3 hydrogens. One single
            // bond gives 2. Aluminium (13) with one bond and a count of 2 is set to 0.
            implHnum = 3 - (electronCountInBonds / 2) - radical - charge;
            ac.calculatedImplicitHCount = implHnum;
            if (a.getAtno() == 13 && a.getRealBondCount() == 1 && implHnum == 2) {
                ac.calculatedImplicitHCount = 0;
            }

            // The variable is reused for |charge| + radicals. More than 3 of those, or more than 4
            // hydrogens, is an error. A negative count passes here and is flagged later by check.
            implHnum = radical + (charge > 0 ? charge : -charge);
            if (implHnum > 3 || ac.calculatedImplicitHCount > 4) {
                a.setValenceError(true);
                return;
            } else {
                a.setValenceError(false);
            }
            return;
        case SP3:
            if (electronCountInBonds == 8) {
                // Example: boron with four single bonds and charge -1, or with the charge left
                // unset, is accepted as an anion with no hydrogens.
                if (radical == 0 && (charge == -1 || ac.chargeNotSet)) {
                    ac.calculatedCharge = -1;
                    ac.calculatedImplicitHCount = 0;
                    a.setValenceError(false);
                } else {
                    a.setValenceError(true);
                }
            } else {
                a.setValenceError(true);
            }
            return;
        case NONE:
            a.setValenceError(checkOxStates(ac, a, charge, radical));
            return;
        default:
            a.setValenceError(true);
            return;
        }
    }

    /**
     * Classifies by real bond count: 1 bond is SP at bonding count 6, else SP2. 2 bonds are SP at
     * count 8, INVALID above 8, else SP2. 3 bonds are SP2 and 4 bonds are SP3. A bare atom is SP2
     * for boron and NONE for heavier elements. Every other combination, including five or more
     * bonds, stays INVALID.
     */
    private static HybridisationState getBoronFamilyHybridisationState(
            MolAtom ma, int electronCountInBonds) {
        HybridisationState result = HybridisationState.INVALID;
        int bondCount = ma.getRealBondCount();

        if (bondCount == 0 && electronCountInBonds == 0) {
            if (ma.getAtno() == 5) {
                result = HybridisationState.SP2;
            } else {
                result = HybridisationState.NONE;
            }
        } else if (bondCount == 1) {
            if (electronCountInBonds == 6) {
                result = HybridisationState.SP;
            } else {
                result = HybridisationState.SP2;
            }
        } else if (bondCount == 2) {
            if (electronCountInBonds == 6) {
                result = HybridisationState.SP2;
            } else if (electronCountInBonds == 8) {
                result = HybridisationState.SP;
            } else if (electronCountInBonds > 8) {
                result = HybridisationState.INVALID;
            } else {
                result = HybridisationState.SP2;
            }
        } else if (bondCount == 3) {
            result = HybridisationState.SP2;
        } else if (bondCount == 4) {
            result = HybridisationState.SP3;
        }
        return result;
    }

    private static void checkAlkaliEarthMetal(AtomClass ac) {
        // Accepts exactly four forms with no hydrogens: a bare dication, a neutral atom with
        // bonding count 4, a bare neutral atom, and a bare neutral atom with two radicals.
        // Anything else is an error.
        MolAtom a = ac.ma;
        int electronCountInBonds = getBondingElectronCount(a);
        int charge = a.getCharge();
        int radical = a.getRadicalCount();

        if (electronCountInBonds == 0 && charge == 2 && radical == 0) {
            ac.calculatedCharge = 2;
            ac.calculatedImplicitHCount = 0;
            a.setValenceError(false);
        } else if (electronCountInBonds == 4 && charge == 0 && radical == 0) {
            ac.calculatedCharge = 0;
            ac.calculatedImplicitHCount = 0;
            a.setValenceError(false);
        } else if (electronCountInBonds == 0 && charge == 0 && radical == 0) {
            ac.calculatedCharge = 0;
            ac.calculatedImplicitHCount = 0;
            a.setValenceError(false);
        } else if (electronCountInBonds == 0 && charge == 0 && radical == 2) {
            ac.calculatedCharge = 0;
            ac.calculatedImplicitHCount = 0;
            a.setValenceError(false);
        } else {
            a.setValenceError(true);
        }
    }

    private static void checkAlkaliMetal(AtomClass ac) {
        // Column 1 includes hydrogen, which is handled specially in the bare neutral case.
        MolAtom a = ac.ma;
        int charge = a.getCharge();
        int radical = a.getRadicalCount();
        int electronCountInBonds = getBondingElectronCount(a);
        // M+
        if (electronCountInBonds == 0 && charge == 1 && radical == 0) {
            ac.calculatedCharge = 1;
            ac.calculatedImplicitHCount = 0;
            a.setValenceError(false);
        } else // "M"
        if (electronCountInBonds == 0 && charge == 0 && radical == 0) {
            if (a.getAtno() == 1 /* Hydrogen*/) {
                // A bare, neutral hydrogen becomes a proton when its charge may be inferred. If
                // its charge was set explicitly, this branch only sees charge 0, so it fails.
                if (ac.chargeNotSet) {
                    ac.calculatedCharge = 1;
                } else if (charge != 1) {
                    a.setValenceError(true);
                    return;
                }
            } else {
                ac.calculatedCharge = 0;
            }
            ac.calculatedImplicitHCount = 0;
            a.setValenceError(false);
        } else // H-
        if (electronCountInBonds == 0 && charge == -1 && a.getAtno() == 1) {
            a.setValenceError(false);
        } else if (electronCountInBonds == 2 && charge == 0 && radical == 0) {
            // AlkaliMetal -> Metal-R
            ac.calculatedCharge = 0;
            ac.calculatedImplicitHCount = 0;
            a.setValenceError(false);
        } else // M.
        if (electronCountInBonds == 0 && radical == 1 && charge == 0) {
            a.setValenceError(false);
        } else {
            a.setValenceError(true);
        }
    }

    private static int getBondingElectronCount(MolAtom a) {
        // Every caller halves this value to get bond-order units.
        return a.twicesumbonds(true, false);
    }

    /**
     * counts the bonds of the atom by bond type, ignoring bonds to atoms
     * with atomic number 130
     *
     * @param ma
     * @return bond counts indexed by bond type
     */
    private static int[] getBondCountsByType(MolAtom ma) {
        // Counts are indexed directly by the value of MolBond.getType(). Ligands with atomic
        // number 130 are skipped, so those bonds affect the hybridisation rules but not the
        // bonding electron count.
        int[] result = new int[15];
        int bondC = ma.getBondCount();
        for (int i = 0; i < bondC; i++) {
            MolBond mb = ma.getBond(i);
            if (mb.getOtherAtom(ma).getAtno() != 130) {
                result[mb.getType()]++;
            }
        }
        return result;
    }

    /**
     * checks if there are too many atoms attached to the sgroup atom.
     * does NOT check internal atom valences!
     *
     * @param sgroupAtom
     */
    public static void checkSgroupAtom(SgroupAtom sgroupAtom) {
        // not more connections than allowed by attachment atoms
        SuperatomSgroup sgroup = sgroupAtom.getSgroup();
        MolAtom[] attach = sgroup.getBoundAttachAtoms();
        int connections = 0;
        MolAtom aa;
        for (int j = 0; j < sgroupAtom.getBondCount(); j++) {
            aa = sgroupAtom.getLigand(j);
            if (!sgroup.contains(aa)) {
                connections++;
            }
        }
        sgroupAtom.setValenceError(attach.length < connections);
    }

    /**
     * checks only the input atom's valence.
     *
     * @param a the atom, which is checked
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void checkValence(MolAtom a) {
        // Without a parent, the default GLOBAL_AROMATIC options are used. With a parent, only its
        // local-aromatic setting is passed on, and the check runs only when isValenceCheckEnabled
        // returns false.
        MoleculeGraph m = a.getParent();
        if (m == null) {
            check(a);
        } else if (!m.isValenceCheckEnabled()) {
            ValenceCheckOptions options = m.getValenceCheckOptions();
            check(a, options.isLocalAromatic());
        }
    }

    /**
     * checks the valence of the atoms of the graph union
     *
     * @param m
     */
    public void checkValence(MoleculeGraph m) {
        // Nothing is checked unless isValenceCheckEnabled returns false. The atoms of the graph
        // union are then checked one by one through each atom's own valenceCheck.
        if (!m.isValenceCheckEnabled()) {
            MoleculeGraph mg = m.getGraphUnion();
            for (int i = 0; i < mg.getAtomCount(); i++) {
                MolAtom a = mg.getAtom(i);
                a.valenceCheck();
            }
        }
    }
}
