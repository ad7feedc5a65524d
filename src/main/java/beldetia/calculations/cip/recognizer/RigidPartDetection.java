package beldetia.calculations.cip.recognizer;

import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Finds the rigid parts of a molecule: the non-aromatic double bonds that are not in a
 * ring of less than 8 atoms, and the saturated rings of even size of the SSSR.
 */
final class RigidPartDetection {

    /** Double bonds in smaller rings are always cis. */
    private static final int MIN_CT_RING_SIZE = 8;

    private RigidPartDetection() {
    }

    static RigidPart[] detectRigidParts(MoleculeGraph molecule) {
        List<RigidPart> parts = new ArrayList<>();
        int[][] sssr = molecule.getSSSR();
        int[][] sssrBonds = molecule.getSSSRBonds();
        BitSet smallRingBonds = new BitSet();
        for (int[] ringBonds : sssrBonds) {
            if (ringBonds.length < MIN_CT_RING_SIZE) {
                for (int b : ringBonds) {
                    smallRingBonds.set(b);
                }
            }
        }
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond b = molecule.getBond(i);
            if (b.getType() == MolBond.DOUBLE && !smallRingBonds.get(i)) {
                parts.add(new RigidPart(molecule, i));
            }
        }
        for (int r = 0; r < sssr.length; r++) {
            if (sssr[r].length % 2 == 0 && isSaturated(molecule, sssrBonds[r])) {
                parts.add(new RingRigidPart(molecule, sssr[r], sssrBonds[r]));
            }
        }
        return parts.toArray(new RigidPart[0]);
    }

    private static boolean isSaturated(MoleculeGraph molecule, int[] ringBonds) {
        for (int b : ringBonds) {
            if (molecule.getBond(b).getType() != MolBond.SINGLE) {
                return false;
            }
        }
        return true;
    }
}
