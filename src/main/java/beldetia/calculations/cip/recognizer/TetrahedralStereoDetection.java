package beldetia.calculations.cip.recognizer;

import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;
import beldetia.struc.TetrahedralStereoDescriptor;

import java.util.BitSet;
import java.util.Set;

/**
 * Creates the tetrahedral descriptors of stereo centres from their local parity.
 */
class TetrahedralStereoDetection {

    /**
     * Adds a tetrahedral descriptor for each candidate atom that is not excluded. The
     * ligands are the neighbours in bond order, the value comes from the local parity.
     * @param excluded atoms to skip
     * @param candidates the stereo centre candidates
     * @param molecule the molecule
     * @param descriptors the descriptors found
     */
    void calculateTetrahedralDescriptors(BitSet excluded, BitSet candidates, MoleculeGraph molecule,
                                         Set<CIPStereoDescriptorIface> descriptors) {
        for (int i = candidates.nextSetBit(0); i >= 0; i = candidates.nextSetBit(i + 1)) {
            if (excluded.get(i)) {
                continue;
            }
            MolAtom atom = molecule.getAtom(i);
            int[] ligands = new int[atom.getBondCount()];
            int explicitH = -1;
            for (int j = 0; j < ligands.length; j++) {
                MolAtom ligand = atom.getLigand(j);
                ligands[j] = molecule.indexOf(ligand);
                if (ligand.getAtno() == 1 && ligand.getMassno() == 0) {
                    explicitH = ligands[j];
                }
            }
            descriptors.add(new TetrahedralStereoDescriptor(valueOf(molecule.getLocalParity(i)),
                    new StereoActivePart(i, ligands), explicitH));
        }
    }

    private static TetrahedralStereoValue valueOf(int parity) {
        switch (parity) {
            case 1:
                return TetrahedralStereoValue.ODD;
            case 2:
                return TetrahedralStereoValue.EVEN;
            case 3:
                return TetrahedralStereoValue.WIGGLY;
            default:
                return TetrahedralStereoValue.UNKNOWN;
        }
    }
}
