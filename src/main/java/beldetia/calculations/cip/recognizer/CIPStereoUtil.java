package beldetia.calculations.cip.recognizer;

import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;

import java.util.BitSet;
import java.util.Collection;

/**
 * Helpers of the CIP stereo calculation.
 */
public final class CIPStereoUtil {

    private CIPStereoUtil() {
    }

    /**
     * Drops the descriptors of the stereo centres that are hidden in the molecule: the
     * calculation runs on a clone with all S-groups expanded, and a descriptor whose stereo
     * active atom belongs to an S-group that is contracted in the molecule has no visible atom.
     * The S-groups of the clone are in the same order as those of the molecule.
     * @param mol the molecule
     * @param clonedMol the expanded clone of the molecule the descriptors refer to
     * @param descriptors the calculated descriptors, changed in place
     */
    public static void handleDescriptorsInContractedSgroups(MoleculeGraph mol, MoleculeGraph clonedMol,
                                                            Collection<CIPStereoDescriptorIface> descriptors) {
        if (!(mol instanceof Molecule) || !(clonedMol instanceof Molecule) || !((Molecule) mol).hasContractedSgroup()) {
            return;
        }
        Molecule original = (Molecule) mol;
        Molecule clone = (Molecule) clonedMol;
        BitSet hidden = new BitSet();
        int n = Math.min(original.getSgroupCount(), clone.getSgroupCount());
        for (int i = 0; i < n; i++) {
            if (original.getSgroup(i).isContracted()) {
                Sgroup sg = clone.getSgroup(i);
                for (int k = 0; k < sg.getAtomCount(); k++) {
                    int idx = clone.indexOf(sg.getAtom(k));
                    if (idx >= 0) {
                        hidden.set(idx);
                    }
                }
            }
        }
        if (!hidden.isEmpty()) {
            descriptors.removeIf(d -> d.getStereoActiveParts().length > 0
                    && hidden.get(d.getStereoActiveParts()[0].getStereoActiveAtom()));
        }
    }
}
