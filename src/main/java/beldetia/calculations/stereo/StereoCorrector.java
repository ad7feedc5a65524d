package beldetia.calculations.stereo;

import beldetia.core.calculations.WedgeCleaner;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoConstants;

/**
 * Removes stereo information that does not describe a stereo center: wedges starting at atoms
 * that are not stereo centers, and enhanced stereo labels of such atoms.
 */
public final class StereoCorrector {

    private StereoCorrector() {
    }

    /**
     * Turns the wedges starting at atoms that are not stereo centers into plain single bonds.
     *
     * @param mol the molecule, changed in place
     * @return true if a wedge was removed
     */
    public static boolean removeInvalidWedges(Molecule mol) {
        boolean changed = false;
        for (MolBond bond : WedgeCleaner.collectNonStereoWedgeBonds(mol)) {
            bond.setFlags(0, MolBond.STEREO1_MASK);
            changed = true;
        }
        return changed;
    }

    /**
     * Clears the enhanced stereo group of the atoms that are not stereo centers.
     *
     * @param mol the molecule, changed in place
     * @return true if a stereo group label was removed
     */
    public static boolean removeInvalidEnhancedStereo(Molecule mol) {
        boolean changed = false;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if (atom.getStereoGroupType() != StereoConstants.STGRP_NONE
                    && (mol.getChirality(i) & StereoConstants.CHIRALITY_MASK) == 0) {
                atom.setStereoGroupType(StereoConstants.STGRP_NONE);
                changed = true;
            }
        }
        return changed;
    }
}
