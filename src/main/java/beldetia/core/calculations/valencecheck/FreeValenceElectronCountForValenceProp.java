/*
 * Computes how much of a requested valence an atom still has free, as an exact Valence, from the
 * bond counts, charge and implicit hydrogens in an AtomInfo. Both entry points feed
 * getElectronsInBonds. It subtracts three things from the valence: the electrons already in bonds,
 * an estimate of the electrons in aromatic bonds, and the coordinate bonds that this atom starts.
 * The state-based entry point first takes radicals and the absolute charge off the given valence.
 */
package beldetia.core.calculations.valencecheck;

import beldetia.core.ChemConst;
import beldetia.core.calculations.valencecheck.ValenceCalculatorUtil.AtomInfo;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import static java.lang.System.Logger.Level.TRACE;

final class FreeValenceElectronCountForValenceProp {

    private static final System.Logger LOGGER = System.getLogger(FreeValenceElectronCountForValenceProp.class.getName());


    private FreeValenceElectronCountForValenceProp() {
    }


    /**
     * The valence passes unchanged with bondOrder set. This flag only matters for a column-16 atom
     * with two aromatic bonds, which counts as 3 electrons here instead of 4.
     */
    static <AtomReference> Valence checkValenceForBondOrder(AtomInfo<AtomReference> atomInfo, int valence) {
        if (LOGGER.isLoggable(TRACE)) {
            LOGGER.log(TRACE, "Valence property valence check.");
        }
        return getElectronsInBonds(atomInfo, valence, true);
    }


    static <AtomReference> Valence getValenceForGivenValence(AtomInfo<AtomReference> atomInfo, int valenceStatus) {
        if (LOGGER.isLoggable(TRACE)) {
            LOGGER.log(TRACE, "Valence state valence check.");
        }
        // A radical and a charge of either sign each use up one unit of valence before bonds are
        // counted. For example, a state of 4 with charge -1 and no radicals leaves 3.
        int val = valenceStatus
                - atomInfo.getRadicalCount()
                - (Math.abs(atomInfo.getCharge()));

        return getElectronsInBonds(atomInfo, val, false);
    }

    private static <AtomReference> Valence getElectronsInBonds(AtomInfo<AtomReference> atomInfo, int valence, boolean bondOrder) {
        int charge = atomInfo.getCharge();
        int electronsInBonds = atomInfo.getElectronCountInBonds();
        int aromElectronCount = 0;
        int atNo = atomInfo.getAtno();
        int column = ChemConst.getColumn(atNo);
        // The charge shifts the column, so a cation moves one column left: column 16 with charge
        // +1 is handled as column 15.
        column -= charge;

        int implHcount = atomInfo.getImplicitHCount();

        int nonArombondCount = atomInfo.getBonds()[BondType.ANY.ordinal()]
                + atomInfo.getBonds()[BondType.SINGLE.ordinal()]
                + atomInfo.getBonds()[BondType.DOUBLE.ordinal()]
                + atomInfo.getBonds()[BondType.TRIPLE.ordinal()];
        int aromBondCount = atomInfo.getBonds()[BondType.AROMATIC.ordinal()];
        // Coordinate bonds that this atom starts count as non-aromatic bonds for the aromatic
        // rules below, and they are subtracted again from the result.
        int offeredCoordinatedBonds = getCoordinationBondCountOfDonorAtom(atomInfo);
        nonArombondCount += offeredCoordinatedBonds;
        {
            int conj = BondType.CONJUGATED.ordinal();
            // Any conjugated bond makes the result an exact free valence of 0 and skips the
            // aromatic estimate.
            if (atomInfo.getBonds()[conj] > 0) {
                return Valence.createExactValence(0);
            }
        }
        // Implicit hydrogens count as non-aromatic neighbours, so they choose 2 over 3 electrons
        // in column 13, and 4 over 3 in column 15.
        nonArombondCount += implHcount;

        if (aromBondCount > 0) {
            switch (column) {
                case 13:
                    if (aromBondCount == 1) {
                        aromElectronCount = 1;
                        break;
                    }
                    if (aromBondCount == 2) {
                        if (nonArombondCount > 0) {
                            aromElectronCount = 2;
                        } else {
                            aromElectronCount = 3;
                        }
                    }
                    break;
                case 15:
                    if (aromBondCount == 1) {
                        aromElectronCount = 1;
                        break;
                    }
                    if (aromBondCount == 2) {
                        if (valence == 4) {
                            aromElectronCount = 4;
                        } else {
                            if (nonArombondCount > 0) {
                                aromElectronCount = 4;
                            } else {
                                aromElectronCount = 3;
                            }
                        }
                        break;
                    }
                    if (aromBondCount == 3) {
                        // The column was already shifted by the charge, so charge +1 here means an
                        // atom whose own column is 16.
                        if (charge == 1) {
                            aromElectronCount = 4;
                        } else {
                            aromElectronCount = 3;
                        }
                    }
                    break;
                case 16:
                    if (aromBondCount == 1) {
                        aromElectronCount = 1;
                        break;
                    }
                    if (aromBondCount == 2) {
                        if (bondOrder) {
                            aromElectronCount = 3;
                        } else {
                            aromElectronCount = 4;
                        }
                    }
                    break;
                default:
            }

            // This fallback applies whenever no rule above set a count, including in other
            // columns. It gives one and a half electrons per aromatic bond, rounded down: 1 bond
            // gives 1, 2 give 3, 3 give 4.
            if (aromElectronCount == 0) {
                aromElectronCount = aromBondCount + aromBondCount / 2;
            }
        }

        electronsInBonds += aromElectronCount;
        return Valence.createExactValence(valence - electronsInBonds - offeredCoordinatedBonds);
    }

    /**
     * Counts only coordinate bonds whose first atom is this atom, and only for a MolAtom
     * reference. Any other reference type yields 0.
     */
    private static <AtomReference> int getCoordinationBondCountOfDonorAtom(AtomInfo<AtomReference> atomInfo) {
        if ((atomInfo.getBonds()[BondType.COORDINATE.ordinal()] > 0) && (atomInfo.getAtom() instanceof MolAtom)) {
            MolAtom atom = (MolAtom) atomInfo.getAtom();
            int count = 0;
            for (MolBond b : atom.getBondArray()) {
                if ((b.getBondType() == BondType.COORDINATE) && (b.getAtom1() == atom)) {
                    ++count;
                }
            }
            return count;
        }
        return 0;
    }

}
