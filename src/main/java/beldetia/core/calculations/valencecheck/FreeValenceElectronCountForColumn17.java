/*
 * Computes the free valence of a column-17 atom from the data in an AtomInfo and, for hypervalent
 * cases, from the neighbours in its molecule. The entry method first splits on a single radical
 * and then on charge. Charge -1 goes to a helper that may count halogen ligands, and neutral atoms
 * go to a helper that accepts 1, 3, 5 or 7 real bonding electrons only for listed oxygen, halogen
 * or column 14 to 16 ligand patterns. Charge +1 is handled inline. Fluorine, the only column-17
 * element below atomic number 17, is held to the narrower branches throughout, and accepted
 * hypervalent patterns give minus the implicit hydrogen count.
 */
package beldetia.core.calculations.valencecheck;

import beldetia.core.ChemConst;
import beldetia.struc.BondType;
import beldetia.struc.PeriodicSystem;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.util.List;

final class FreeValenceElectronCountForColumn17 {

    private static final Logger logger = System.getLogger(FreeValenceElectronCountForColumn17.class.getName());
    /**
     * Base valence of one. In the charge -1 helper it appears as VALENCE - VALENCE, which is zero.
     */
    private static final int VALENCE = 1;

    private FreeValenceElectronCountForColumn17() {
    }


    /**
     * Throws ValenceColumnException for atoms outside column 17. Every charge above +1 is an error
     * unless a single radical matches one of the heavier-halogen patterns. When there is no single
     * radical, a neutral atom must also have no radical at all.
     */
    static <AtomReference> Valence checkValenceFor17Group(ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) throws ValenceColumnException {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the 17th group.");
        }
        int atno = atomInfo.getAtno();

        if (ChemConst.getColumn(atno) == 17) {
            int bondingElectronCount = atomInfo.getElectronCountInBonds();
            int charge = atomInfo.getCharge();
            int radical = atomInfo.getRadicalCount();
            int freeValence = 0;
            // With a single radical, fluorine accepts only a neutral charge (minus the bonding
            // electrons) or +1 with one bonding electron (1 - 1 = 0). Heavier halogens
            // additionally accept four listed patterns, such as +4 with no bonds, and these give
            // minus the implicit hydrogen count.
            if (radical == 1) {
                if (atno < 17) {
                    if (charge == 0) {
                        freeValence = -bondingElectronCount;
                    } else if (charge == 1 && bondingElectronCount == 1) {
                        return Valence.createExactValence(VALENCE - bondingElectronCount);
                    } else {
                        return Valence.createValenceError();
                    }
                } else {
                    if ((charge == 0 && bondingElectronCount == 4 && atomInfo.getDoubleBondOxygen() == 2)
                            || (charge == 1 && bondingElectronCount == 2)
                            || (charge == 2 && bondingElectronCount == 2 && atomInfo.getSingleBondOxygen() == 2)
                            || (charge == 4 && bondingElectronCount == 0)) {
                        freeValence = -atomInfo.getImplicitHCount();
                    } else if (charge == 0) {
                        freeValence = -bondingElectronCount;
                    } else if (charge == 1 && bondingElectronCount == 1) {
                        return Valence.createExactValence(VALENCE - bondingElectronCount);
                    } else {
                        return Valence.createValenceError();
                    }
                }
            } else {
                // Among negative charges only -1 is allowed. The radical count is not checked here
                // and is subtracted inside the helper instead.
                if (charge < 0) {
                    if (charge != -1) {
                        return Valence.createValenceError();
                    } else {
                        freeValence = checkOneNegativeHalogen(atomInfo);
                    }
                } else if (charge == 0) {
                    if (radical != 0) {
                        return Valence.createValenceError();
                    }
                    freeValence = checkHalogensNoRadicalNoCharge(atomInfo);
                } else if (charge == 1) {
                    if (radical != 0) {
                        // With charge +1, a radical is accepted only as a pair on at most two
                        // bonding electrons. For example, two bonding electrons give 0 - 2 = -2.
                        if (radical == 2 && bondingElectronCount <= 2) {
                            return Valence.createExactValence(0 - bondingElectronCount);
                        } else {
                            return Valence.createValenceError();
                        }

                    }
                    // With no radical, exactly two real bonding electrons give minus the implicit
                    // hydrogens, and more than two bonding electrons are an error. Any other count
                    // gives two minus the count, so an atom with no bonds gives 2.
                    int implH = atomInfo.getImplicitHCount();
                    if (bondingElectronCount - implH == 2) {
                        freeValence = 0 - implH;
                    } else if (bondingElectronCount > 2) {
                        return Valence.createValenceError();
                    } else {
                        freeValence = 2 - bondingElectronCount;
                    }
                } else if (charge > 1) {
                    return Valence.createValenceError();
                }
            }
            return Valence.createExactValence(freeValence);
        } else {
            throw new ValenceColumnException("Calling column " + 17 + " for atom number: " + atno);
        }
    }

    /**
     * Fluorine, and any heavier halogen with an odd real count or a count of seven or more, gets
     * minus bonding electrons minus radicals. An even real count below 7 that equals the number of
     * halogen ligands counted by numberOfValidHalogenLigands gives minus implicit hydrogens minus
     * radicals instead. For example, two such ligands with no H and no radical give 0.
     */
    private static <AtomReference> int checkOneNegativeHalogen(ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) {
        int bondingElectronCount = atomInfo.getElectronCountInBonds();
        int realBondsElectronCount = bondingElectronCount - atomInfo.getImplicitHCount();
        if (atomInfo.getAtno() < 17) {
            return 0 - bondingElectronCount - atomInfo.getRadicalCount();
        } else {
            if (realBondsElectronCount < 7) {
                if (realBondsElectronCount % 2 == 0) {
                    if (numberOfValidHalogenLigands(atomInfo) == realBondsElectronCount) {
                        return VALENCE - VALENCE - atomInfo.getImplicitHCount() - atomInfo.getRadicalCount();
                    } else {
                        return 0 - bondingElectronCount - atomInfo.getRadicalCount();
                    }
                } else {
                    return VALENCE - VALENCE - bondingElectronCount - atomInfo.getRadicalCount();
                }
            } else {
                return VALENCE - VALENCE - bondingElectronCount - atomInfo.getRadicalCount();
            }
        }
    }

    /**
     * Counts ligands that PeriodicSystem.isHalogen accepts and whose atomic number does not exceed
     * the central atom's. The loop runs once per single-bonded ligand found, each time reading the
     * central atom's i-th ligand from the molecule.
     */
    private static <AtomReference> int numberOfValidHalogenLigands(ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) {
        AtomReference centralAtom = atomInfo.getAtom();
        MoleculeWithValence<AtomReference> molecule = atomInfo.getMol();
        List<AtomReference> ligands = ValenceCalculatorUtil.getAtomsWithSpecificBondType(centralAtom, BondType.SINGLE, molecule);
        int numOfValidHalogenLigands = 0;

        for (int i = 0; i < ligands.size(); i++) {
            int centralAtomNum = molecule.getAtomicNumber(centralAtom);
            final AtomReference neighbour = molecule.getLigand(centralAtom, i);
            final int ligandAtomNum = molecule.getAtomicNumber(neighbour);
            if (PeriodicSystem.isHalogen(ligandAtomNum) && ligandAtomNum <= centralAtomNum) {
                numOfValidHalogenLigands++;
            }

        }
        return numOfValidHalogenLigands;
    }


    /**
     * Starts at -1, so a seven-electron case that matches none of the listed patterns returns -1.
     * With no real bonds the result is one minus the implicit H, so a bare halogen with one
     * implicit hydrogen gives 0.
     */
    private static <AtomReference> int checkHalogensNoRadicalNoCharge(ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence for the halogens without radical and charge.");
        }
        int freeValence = -VALENCE;
        int currentAtomNumber = atomInfo.getAtno();
        int bondingElectronCount = atomInfo.getElectronCountInBonds();
        int realBondsElectronCount = bondingElectronCount - atomInfo.getImplicitHCount();

        if (realBondsElectronCount == 0) {
            freeValence = VALENCE - atomInfo.getImplicitHCount();
        } else if (realBondsElectronCount == 1) {
            // one covalent bond with other halogen, single bond with oxygen (OF)
            freeValence = -atomInfo.getImplicitHCount();
        } else if ((realBondsElectronCount == 3 || realBondsElectronCount == 5) && isAcceptableHalogenAndOxygenLigands(atomInfo)) {
            // Three or five real bonding electrons count as hypervalent only when the ligand check
            // passes. Otherwise the chain falls through to the final branch, one minus the bonding
            // electrons.
            freeValence = -atomInfo.getImplicitHCount();
        } else if (realBondsElectronCount == 7) {
            // Seven real bonding electrons are accepted for iodine with seven single-bonded
            // fluorines. They are also accepted for any halogen heavier than fluorine with one
            // single- and three double-bonded oxygens (1 + 2×3 = 7), and for iodine with five
            // single- and one double-bonded oxygen (5 + 2 = 7).
            if (currentAtomNumber == 53) {
                int numOfFluorineLigands = ValenceCalculatorUtil.numberOfSpecificLigandWithSpecificBondType(atomInfo.getMol(), atomInfo.getAtom(), 9, BondType.SINGLE);
                if (numOfFluorineLigands == 7) {
                    freeValence = -atomInfo.getImplicitHCount();
                }
            }
            if (currentAtomNumber > 9) {
                int numberOfSingleBondOxygen = atomInfo.getSingleBondOxygen();
                int numberOfDoubleBondOxygen = atomInfo.getDoubleBondOxygen();
                if (numberOfSingleBondOxygen == 1 && numberOfDoubleBondOxygen == 3) {
                    freeValence = -atomInfo.getImplicitHCount();
                }
                if (currentAtomNumber == 53 && numberOfSingleBondOxygen == 5 && numberOfDoubleBondOxygen == 1) {
                    freeValence = -atomInfo.getImplicitHCount();
                }
            }
        } else {
            // Any other count, such as 2, 4, 6 or above 7, gives one minus all bonding electrons.
            // For example, 4 bonding electrons give -3.
            freeValence = VALENCE - bondingElectronCount;
        }
        return freeValence;
    }

    private static <AtomReference> boolean isAcceptableHalogenAndOxygenLigands(ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) {
            // Fluorine is only accepted with single bonds
            if(atomInfo.getAtno() == 9){
                return false;
            }

        // The iodine pattern is tried before the bond-type and per-ligand checks, so an accepted
        // iodine skips them entirely.
        MoleculeWithValence<AtomReference> molecule = atomInfo.getMol();
        AtomReference atom = atomInfo.getAtom();
        int ligandCount = molecule.getLigandCount(atom);
        int[] bonds = atomInfo.getBonds();
        if (isValidHypervalentIodine(atomInfo)) {
            return true;
        }
        // bonds is indexed by BondType ordinal. When its single and double entries sum to fewer
        // than the ligand count, the check fails.
        if (bonds[BondType.SINGLE.ordinal()] + bonds[BondType.DOUBLE.ordinal()]
                < ligandCount) {
            return false;
        }

        // A single bond to an atom other than oxygen, fluorine or chlorine is tolerated once, and
        // only if that atom lies in columns 14 to 16. A second such ligand, or one from another
        // column, fails, and every non-single bond must go to oxygen.
        boolean alreadyOneNotHalogenOrOFound = false;
        for (int i = 0; i < molecule.getLigandCount(atom); i++) {

            int atNo = molecule.getAtomicNumber(molecule.getLigand(atom, i));
            if (molecule.getLigandBondType(atom, i) == BondType.SINGLE) {
                if (!isAcceptedMultipleAtom(atNo)) {
                    if (!alreadyOneNotHalogenOrOFound && isCorrectColumn(atNo)) {
                        alreadyOneNotHalogenOrOFound = true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (atNo != 8) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Accepts only iodine with exactly three ligands and three single bonds. Exactly one ligand
     * must be oxygen, and exactly one must be a carbon with four ligands whose ligands other than
     * this iodine are all fluorine, or an abbreviated group accepted by
     * isTriflouromethaneAbbreviation. The third ligand must be neither oxygen nor another such
     * group, since either would push a count to 2.
     */
    private static <AtomReference> boolean isValidHypervalentIodine(ValenceCalculatorUtil.AtomInfo<AtomReference> atomInfo) {
        if (atomInfo.getAtno() != 53) {
            return false;
        }
        MoleculeWithValence<AtomReference> molecule = atomInfo.getMol();
        AtomReference atom = atomInfo.getAtom();
        int ligandCount = molecule.getLigandCount(atom);
        int[] bonds = atomInfo.getBonds();
        if (ligandCount != 3 || bonds[BondType.SINGLE.ordinal()] != 3) {
            return false;
        }

        int oxygenNeighbors = 0;
        int trifluoromethaneLigands = 0;
        for (int i = 0; i < ligandCount; i++) {
            final AtomReference ligand = molecule.getLigand(atom, i);
            final int atNo = molecule.getAtomicNumber(ligand);
            if (atNo == 8) {
                oxygenNeighbors++;
            } else if (atNo == 6) {
                final int carbonNeighborLigandCount = molecule.getLigandCount(ligand);
                if (carbonNeighborLigandCount == 4) {
                    boolean allFluorine = true;
                    for (int j = 0; j < carbonNeighborLigandCount; j++) {
                        final AtomReference carbonNeighborLigand = molecule.getLigand(ligand, j);
                        final int carbonNeighborLigandAtNo = molecule.getAtomicNumber(carbonNeighborLigand);
                        if (carbonNeighborLigand != atom && carbonNeighborLigandAtNo != 9) {
                            allFluorine = false;
                        }
                    }
                    if (allFluorine) {
                        trifluoromethaneLigands++;
                    }
                }
            } else if (atNo == 135) {
                // abbreviated group
                if (isTriflouromethaneAbbreviation(molecule, ligand)) {
                    trifluoromethaneLigands++;
                }
            }
        }
        return trifluoromethaneLigands == 1 && oxygenNeighbors == 1;
    }

    /**
     * Expands the abbreviation into its own molecule and requires exactly one carbon with exactly
     * three ligands, all of them single-bonded fluorines. A null expansion, no carbon, several
     * carbons or any other ligand count return false.
     */
    private static <AtomReference> boolean isTriflouromethaneAbbreviation(MoleculeWithValence<AtomReference> molecule, AtomReference ligand) {
    MoleculeWithValence<AtomReference> abbreviation = molecule.getAbbreviationAsMolecule(ligand);
    if (abbreviation != null) {
        List<AtomReference> innerAtoms = abbreviation.atoms();
        List<AtomReference> carbons = innerAtoms.stream().filter(a -> abbreviation.getAtomicNumber(a) == 6).toList();
        if (carbons.size() == 1) {
            AtomReference carbon = carbons.get(0);
            int flourineCount = 0;
            int carbonLigandCount = abbreviation.getLigandCount(carbon);
            if (carbonLigandCount == 3) {
                for (int cl = 0; cl < carbonLigandCount; cl++) {
                    if (abbreviation.getLigandBondType(carbon, cl) == BondType.SINGLE) {
                        if (abbreviation.getLigandAtno(carbon, cl) == 9) {
                            flourineCount++;
                        }
                    }
                }
            }
            return flourineCount == 3;
        }
    }
    return false;
}

    private static boolean isAcceptedMultipleAtom(final int atomicNumber) {
        return atomicNumber == 8 || atomicNumber == 9 || atomicNumber == 17;
    }

    /**
     * True only for columns 14, 15 and 16.
     */
    private static boolean isCorrectColumn(final int atomicNumber) {
        int column = ChemConst.getColumn(atomicNumber);
        return column > 13 && column < 17;
    }
}
