/*
 * Checks one atom's valence under local aromatic rules and returns its free valence as an exact
 * Valence, or a valence error. The public entry rejects charges beyond ±1 and screens double
 * bonds, which depends on whether the atom is neutral or charged. It then shifts the periodic
 * column by the charge and hands the atom to one of four column-specific checks. Those checks read
 * bond counts by type, electrons in bonds and implicit hydrogens from AtomInfo, and radicals and
 * attachment points from MoleculeWithValence. Apart from TRACE logging the class holds no state.
 */
package beldetia.core.calculations.valencecheck;

import beldetia.core.ChemConst;
import beldetia.core.calculations.valencecheck.ValenceCalculatorUtil.AtomInfo;
import beldetia.struc.BondType;

import static java.lang.System.Logger.Level.TRACE;

final class LocalAromaticValenceCalculator {

    private static final System.Logger logger = System.getLogger(LocalAromaticValenceCalculator.class.getName());

    /**
     * These bond-type ordinals index the per-type counts in the array from AtomInfo.getBonds().
     */
    private static final int SINGLE = BondType.SINGLE.ordinal();
    private static final int DOUBLE = BondType.DOUBLE.ordinal();
    private static final int TRIPLE = BondType.TRIPLE.ordinal();
    private static final int AROMATIC = BondType.AROMATIC.ordinal();


    private LocalAromaticValenceCalculator() {
        super();
    }


    static <AtomReference> Valence freeValenceElectronCountForAtom(AtomInfo<AtomReference> atomInfo) {
        // ValenceCheckOptions.DEFAULT only affects the double-bond test for neutral S, P and N.
        return freeValenceElectronCountForAtom(atomInfo, ValenceCheckOptions.DEFAULT);
    }


    static <AtomReference> Valence freeValenceElectronCountForAtom(AtomInfo<AtomReference> atomInfo, ValenceCheckOptions options) {
        Valence result = null;
        int charge = atomInfo.getCharge();
        int[] bonds = atomInfo.getBonds();
        int atNo = atomInfo.getAtno();
        int column = ChemConst.getColumn(atNo);
        if (logger.isLoggable(TRACE)) {
            logger.log(TRACE, "Local aromatic valence check.");
        }
        // Squaring rejects any charge outside -1 to +1 in one test; for example, charge -2 gives
        // 4.
        if (charge * charge > 1) {
            if (logger.isLoggable(TRACE)) {
                logger.log(TRACE, "Valence error.\n"
                        + "Cause: abs(charge) > 1");
            }
            return Valence.createValenceError();
        } else if (charge == 0) {
            // A neutral atom with one double bond passes freely with at most two ligands. With
            // three or more, it needs a qualifying double-bonded partner.
            if (bonds[DOUBLE] == 1
                    && atomInfo.getLigandCount() > 2
                    && !hasValidDoubleBondedLigand(atomInfo, options)) {
                if (logger.isLoggable(TRACE)) {
                    logger.log(TRACE, "Valence error.\n"
                            + "Cause: charge == 0\n"
                            + "1 double bond\n"
                            + "LigandCount > 2\n"
                            + "hasValidDoubleBondedLigand == false");
                }
                return Valence.createValenceError();
            }
        } else {
            // For an ion, any double bond is an error unless the atom is N or P with charge +1 and
            // exactly one double bond. An anion with a double bond therefore always fails here.
            if ((bonds[DOUBLE] > 0)
                    && !isNorPwithAllowedDoubleBondedLigand(atomInfo)) {
                if (logger.isLoggable(TRACE)) {
                    logger.log(TRACE, "Valence error.\n"
                            + "Cause: charge == 0\n"
                            + "Double bond count > 0"
                            + "isNorPwithAllowedDoubleBondedLigand == false");
                }
                return Valence.createValenceError();
            }
            // After the shift, ions use the rules of the neighbouring column. N+ (15) is checked
            // as carbon-like, while C- and O+ are checked as nitrogen-like.
            column -= charge;
        }
        // Columns outside 13 to 16, after the shift, give a valence error.
        switch (column) {
            case 13:
                result = checkBoronLike(atomInfo);
                break;
            case 14:
                result = checkCarbonLike(atomInfo);
                break;
            case 15:
                result = checkNitrogenLike(atomInfo);
                break;
            case 16:
                result = checkOxygenLike(atomInfo);
                break;
            default:
                result = Valence.createValenceError();
                break;
        }
        return result;
    }

    private static <AtomReference> boolean isNorPwithAllowedDoubleBondedLigand(AtomInfo<AtomReference> atomInfo) {
        int atno = atomInfo.getAtno();
        int charge = atomInfo.getCharge();
        if ((charge == 1)
                && (atno == 7 || atno == 15)
                && (atomInfo.getBonds()[DOUBLE] == 1)) {
            if (logger.isLoggable(TRACE)) {
                logger.log(TRACE, "IsNorPwithAllowedDoubleBondedLigand method result is true.");
            }
            return true;
        }
        return false;
    }

    private static <AtomReference> boolean hasValidDoubleBondedLigand(AtomInfo<AtomReference> atomInfo, ValenceCheckOptions options) {
        int atNo = atomInfo.getAtno();
        // S, P and N pass only with exactly one double-bonded oxygen and traditional nitrogens
        // allowed in the options. Carbon is judged by its double-bonded ligand's atomic number,
        // and every other element fails.
        switch (atNo) {
            case 16:
            case 15:
            case 7:
                if ((atomInfo.getDoubleBondOxygen() == 1) && options.isTraditionalNitrogensAllowed()) {
                    if (logger.isLoggable(TRACE)) {
                        logger.log(TRACE, "HasValidDoubleBondedLigand method result is true.");
                    }
                    return true;
                }
                break;
            case 6:
                if (hasAllowedLigand(atomInfo, new int[]{6, 7, 8, 15, 16, 34}, true)) {
                    if (logger.isLoggable(TRACE)) {
                        logger.log(TRACE, "HasValidDoubleBondedLigand method result is true.");
                    }
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Only the first double-bonded ligand in index order decides. It passes if that ligand is
     * special (when allowSpecial is set) or its atomic number is listed; otherwise it fails
     * without looking further. An atom with no double bond fails.
     */
    private static <AtomReference> boolean hasAllowedLigand(AtomInfo<AtomReference> atomInfo, int[] allowedLigands,
                                                            boolean allowSpecial) {
        MoleculeWithValence<AtomReference> mol = atomInfo.getMol();
        AtomReference atom = atomInfo.getAtom();

        for (int i = 0; i < atomInfo.getLigandCount(); i++) {
            if (mol.getLigandBondType(atom, i) == BondType.DOUBLE) {
                int ligandAtno = mol.getLigandAtno(atom, i);
                if (allowSpecial && ValenceCalculatorUtil.isSpecialAtom(ligandAtno)) {
                    return true;
                } else {
                    for (int j = 0; j < allowedLigands.length; j++) {
                        if (allowedLigands[j] == ligandAtno) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    private static <AtomReference> Valence checkBoronLike(AtomInfo<AtomReference> atomInfo) {
        MoleculeWithValence<AtomReference> mol = atomInfo.getMol();
        AtomReference atom = atomInfo.getAtom();
        int attachmentPoints = mol.getFreeAttachmentPoints(atom);
        int radical = mol.getRadicalCount(atom);
        int bondingElectronCount = atomInfo.getElectronCountInBondsWithAromatic();
        int impHno = atomInfo.getImplicitHCount();
        // Radicals are added and implicit hydrogens removed, so usedElectrons covers the electrons
        // in real bonds plus the unpaired ones.
        int usedElectrons = radical + bondingElectronCount - impHno;
        int[] bonds = atomInfo.getBonds();
        int freeValence = 0;

        if (logger.isLoggable(TRACE)) {
            logger.log(TRACE, "Boronlike atom.");
        }

        // More than three used electrons is an error, with three exceptions. The first is one
        // single and two aromatic bonds with no radical or attachment point. The second is two
        // aromatic bonds only, with exactly one radical or attachment point. The third is three
        // aromatic bonds only, with neither.
        if (usedElectrons > 3
                && ((bonds[SINGLE] != 1
                || bonds[AROMATIC] != 2
                || bonds[DOUBLE] != 0
                || radical != 0
                || attachmentPoints != 0)
                && (bonds[SINGLE] != 0
                || bonds[DOUBLE] != 0
                || bonds[AROMATIC] != 2
                || (radical + attachmentPoints) != 1) && (bonds[SINGLE] != 0
                || bonds[DOUBLE] != 0
                || bonds[AROMATIC] != 3
                || radical != 0
                || attachmentPoints != 0))) {
            return Valence.createValenceError();
        } else if (impHno > 1) {
            if (usedElectrons <= 2) {
                freeValence = 3 - bondingElectronCount - radical;
            } else if (usedElectrons == 3 && bonds[AROMATIC] == 2) {
                freeValence = 4 - bondingElectronCount - radical;
            } else {
                freeValence = 0 - impHno;
            }
        } else if (impHno == 1) {
            if ((usedElectrons == 2 && bonds[SINGLE] == 1)
                    || usedElectrons == 3 && bonds[AROMATIC] == 2) {
                return Valence.createExactValence(0);
            } else if (usedElectrons <= 2 && bonds[SINGLE] == 0) {
                freeValence = 3 - bondingElectronCount - radical;
            } else {
                // Any other pattern with exactly one implicit hydrogen reports -1.
                freeValence = -1;
            }
        } else if ((usedElectrons == 2 && bonds[SINGLE] == 1)
                || usedElectrons == 3 && (bonds[AROMATIC] == 2 || radical + attachmentPoints == 1)
                || usedElectrons == 4 && radical + attachmentPoints == 1) {
            return Valence.createExactValence(0);
        } else if (usedElectrons <= 2 && bonds[SINGLE] == 0) {
            freeValence = 3 - bondingElectronCount - radical;
        }
        // When no branch set it, freeValence keeps its initial 0. Unmatched patterns without
        // implicit hydrogens therefore come back as an exact 0, not an error.
        return Valence.createExactValence(freeValence);
    }

    private static <AtomReference> Valence checkCarbonLike(AtomInfo<AtomReference> atomInfo) {
        MoleculeWithValence<AtomReference> mol = atomInfo.getMol();
        AtomReference atom = atomInfo.getAtom();
        int radical = mol.getRadicalCount(atom);
        int electronsInBonds = atomInfo.getElectronCountInBondsWithAromatic();
        int implicitHcount = atomInfo.getImplicitHCount();
        int[] bonds = atomInfo.getBonds();
        int impHno = 0;

        if (logger.isLoggable(TRACE)) {
            logger.log(TRACE, "Carbonlike atom.");
        }
        // With two or more aromatic bonds, the result is 4 minus bond electrons and radicals. The
        // exception is two aromatic bonds, one double bond and 5 electrons, where only the
        // radicals are subtracted.
        if (bonds[AROMATIC] > 1) {
            if (bonds[AROMATIC] == 2
                    && bonds[DOUBLE] == 1
                    && electronsInBonds == 5) {
                impHno = 0 - radical;
            } else {
                impHno = 4 - electronsInBonds - radical;
            }
        } else {
            // Implicit hydrogens are taken out so the tests see only electrons in bonds to real
            // neighbours, then subtracted from each result. For example, 2 real electrons with one
            // implicit hydrogen and no radical gives 1 - 0 - 1 = 0.
            int electronsInRealBonds = electronsInBonds - implicitHcount;
            if (electronsInRealBonds == 1) {
                impHno = 2 - radical - implicitHcount;
            } else if (electronsInRealBonds == 2) {
                impHno = 1 - radical - implicitHcount;
            } else if (electronsInRealBonds == 3) {
                if (bonds[SINGLE] == 2) {
                    impHno = 0 - radical - implicitHcount;
                } else if (bonds[DOUBLE] == 1) {
                    impHno = 1 - radical - implicitHcount;
                } else {
                    impHno = 0 - radical - implicitHcount;
                }
            } else if (bonds[AROMATIC] == 1
                    && bonds[DOUBLE] == 2
                    && electronsInRealBonds == 5) {
                impHno = 0 - radical - implicitHcount;
            } else if (bonds[DOUBLE] > 0) {
                impHno = 4 - radical - electronsInBonds;
            } else {
                impHno = 3 - radical - electronsInBonds;
            }
        }
        return Valence.createExactValence(impHno);
    }

    private static <AtomReference> Valence checkNitrogenLike(AtomInfo<AtomReference> atomInfo) {
        AtomReference atom = atomInfo.getAtom();
        MoleculeWithValence<AtomReference> mol = atomInfo.getMol();
        int implH = atomInfo.getImplicitHCount();
        int radical = mol.getRadicalCount(atom);
        int singleBonds = atomInfo.getBonds()[BondType.SINGLE.ordinal()];
        int doubleBonds = atomInfo.getBonds()[BondType.DOUBLE.ordinal()];
        int tripleBond = atomInfo.getBonds()[BondType.TRIPLE.ordinal()];
        int aromaticBonds = atomInfo.getBonds()[BondType.AROMATIC.ordinal()];
        // Radicals are added and implicit hydrogens removed, so the limits below apply to
        // electrons in real bonds plus unpaired electrons.
        int electronsInBonds = atomInfo.getElectronCountInBondsWithAromatic()
                + radical
                - implH;
        int freeValence = 0;


        if (logger.isLoggable(TRACE)) {
            logger.log(TRACE, "Nitrogenlike atom.");
        }

        {
            // A second radical, any triple bond, or more than five electrons fails before any
            // aromatic pattern is examined.
            if (radical > 1
                    || tripleBond != 0
                    || electronsInBonds > 5) {
                return Valence.createValenceError();
            }
        }

        if (aromaticBonds == 2) {
            if (electronsInBonds == 3) {
                // Three electrons on two aromatic bonds tolerate up to one implicit hydrogen,
                // returning 0. More hydrogens are reported as minus their count.
                freeValence = implH > 1 ? -implH : 0;
                return Valence.createExactValence(freeValence);
            } else if (electronsInBonds == 4
                    || (electronsInBonds == 5 && singleBonds == 0)) {
                return Valence.createExactValence(-implH);
            }
        } else if (aromaticBonds == 3 && electronsInBonds == 4) {
            freeValence = -implH;
            return Valence.createExactValence(freeValence);
        } else if (aromaticBonds == 1) {
            if (electronsInBonds == 1) {
                return Valence.createExactValence(2 - implH);
            }
            if ((electronsInBonds > 1 && electronsInBonds < 4)
                    || (electronsInBonds == 4 && doubleBonds == 1)
                    || (electronsInBonds == 5 && singleBonds == 0)) {
                return Valence.createExactValence(-implH);
            }
        }
        // Patterns not listed above are valence errors, including atoms with no aromatic bond or
        // with more than three.
        return Valence.createValenceError();
    }

    private static <AtomReference> Valence checkOxygenLike(AtomInfo<AtomReference> atomInfo) {
        int aromaticBonds = atomInfo.getBonds()[BondType.AROMATIC.ordinal()];
        int doubleBonds = atomInfo.getBonds()[BondType.DOUBLE.ordinal()];
        int implH = atomInfo.getImplicitHCount();
        int radical = atomInfo.getMol().getRadicalCount(atomInfo.getAtom());
        // As in the nitrogen-like check, radicals are added and implicit hydrogens removed.
        int electronsInBonds = atomInfo.getElectronCountInBondsWithAromatic()
                + radical
                - implH;
        int freeValence = 0;

        if (logger.isLoggable(TRACE)) {
            logger.log(TRACE, "Oxygenlike atom.");
        }

        if (aromaticBonds == 2
                && electronsInBonds == 3) {
            return Valence.createExactValence(-implH);
        } else if (aromaticBonds == 2
                && electronsInBonds == 5
                && doubleBonds == 1) {
            return Valence.createExactValence(-implH);
        } else if (aromaticBonds == 1
                && electronsInBonds <= 2) {
            // With one aromatic bond, one electron gives 0 whatever the implicit hydrogens. Two or
            // fewer electrons otherwise give minus the implicit hydrogen count.
            freeValence = electronsInBonds == 1 ? 0 : -implH;
            return Valence.createExactValence(freeValence);
        }
        // Everything else is a valence error, including an oxygen-like atom with no aromatic bond.
        return Valence.createValenceError();
    }

}
