package beldetia.calculations.cip.recognizer;

import beldetia.struc.MoleculeGraph;

/**
 * A ring of even size as a rigid part: each ring atom is the end of an axis through the
 * ring to the opposite ring atom.
 */
class RingRigidPart extends RigidPart {

    /**
     * @param molecule the molecule
     * @param ringAtoms ring atom indices in ring order (even count)
     * @param ringBonds ring bond indices
     */
    RingRigidPart(MoleculeGraph molecule, int[] ringAtoms, int[] ringBonds) {
        super(molecule);
        int n = ringAtoms.length;
        axis = new int[n];
        for (int i = 0; i < n / 2; i++) {
            axis[2 * i] = ringAtoms[i];
            axis[2 * i + 1] = ringAtoms[i + n / 2];
        }
        for (int a : ringAtoms) {
            atoms.set(a);
        }
        for (int b : ringBonds) {
            bonds.set(b);
        }
    }
}
