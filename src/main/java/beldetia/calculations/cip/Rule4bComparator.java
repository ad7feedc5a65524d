/*
 * Compares tetrahedral descriptors of two nodes against a reference pair that is kept in instance
 * state. The first call where both nodes have known tetrahedral values only records those values
 * and atom indexes, and returns 0. Later calls map each node to a reference branch by walking its
 * parents. A node whose value equals the reference value of its own branch sorts first. Results
 * therefore depend on call order, and the first recorded pair stays for the life of the instance.
 */
package beldetia.calculations.cip;

import beldetia.calculations.cip.CIPRules.CIPRulesCollection;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.TetrahedralStereoIUPACDescriptor;

import java.util.Comparator;

/**
 * Comparator to handle priority number by rule 4b
 */
final class Rule4bComparator implements Comparator<CIPObject> {
    private final CIPRulesCollection rulesCollection;
    private final DigraphConstructor constructor;
    /**
     * Reference values from the first qualifying comparison. A null first slot means no reference
     * has been recorded yet.
     */
    private final CIPStereoDescriptorIface.CIPValue[] descriptorPairs = new CIPStereoDescriptorIface.CIPValue[2];
    /**
     * Atom indexes of the reference pair. They stay 0 until set, but getMainIndex is only called
     * after they are recorded.
     */
    private final int[] atomIndexes = new int[2];

    Rule4bComparator(CIPRulesCollection rulesCollection, DigraphConstructor constructor) {
        this.rulesCollection = rulesCollection;
        this.constructor = constructor;
    }

    @Override
    public int compare(CIPObject node1, CIPObject node2) {
        try {
            CIPStereoDescriptorIface stereoDesc1 = node1.getDescriptor();
            CIPStereoDescriptorIface stereoDesc2 = node2.getDescriptor();
            if(stereoDesc1 != null && stereoDesc1.getType() == CIPType.TETRAHEDRAL
                && stereoDesc2 != null && stereoDesc2.getType() == CIPType.TETRAHEDRAL
                && stereoDesc1.getStereoValue() != TetrahedralStereoValue.UNKNOWN
                && stereoDesc2.getStereoValue() != TetrahedralStereoValue.UNKNOWN) {

                MoleculeGraph molecule = constructor.getMolecule();
                TetrahedralStereoIUPACValue value1, value2;

                // Same source choice as rule 4a: the auxiliary descriptor for equal indexes or for
                // a symmetric ring node, otherwise a computed descriptor.
                if (node1.getIndex() == node2.getIndex() || node1.isSymmtericRingObject()) {
                    //Same atom or symmetric ring object: use the auxiliary descriptor
                    value1 = node1.getAuxTH(rulesCollection, constructor);
                } else {
                    CIPStereoDescriptorIface stereo1 = node1.calculateTHDescriptor(molecule, constructor);

                    value1 = ((TetrahedralStereoIUPACDescriptor)stereo1).getStereoValue();
                }

                if (node1.getIndex() == node2.getIndex() || node2.isSymmtericRingObject()) {
                    //Same atom or symmetric ring object: use the auxiliary descriptor
                    value2 = node2.getAuxTH(rulesCollection, constructor);
                } else {
                    CIPStereoDescriptorIface stereo2 = node2.calculateTHDescriptor(molecule, constructor);

                    value2 = ((TetrahedralStereoIUPACDescriptor)stereo2).getStereoValue();
                }

                // The first qualifying pair becomes the reference and is treated as tied.
                if(descriptorPairs[0] == null) {
                    descriptorPairs[0] = value1;
                    descriptorPairs[1] = value2;

                    atomIndexes[0] = node1.getIndex();
                    atomIndexes[1] = node2.getIndex();

                    return 0;
                }

                int mainIndex1 = getMainIndex(node1);
                int mainIndex2 = getMainIndex(node2);

                // Nodes outside both reference branches give no order. Two nodes in the same
                // branch also give 0, because only a cross-branch pairing is judged.
                if(mainIndex1 == -1 || mainIndex2 == -1 || mainIndex1 == mainIndex2) {
                    return 0;
                }

                // A worked case: the reference is (R, S) at atoms 3 and 7. node1 lies under atom 3
                // with R, which matches slot 0. node2 lies under atom 7 with R, which differs from
                // S in slot 1. So the result is -1.
                if(descriptorPairs[mainIndex1] == value1 && descriptorPairs[mainIndex2] != value2) {
                    return -1;
                } else if(descriptorPairs[mainIndex1] != value1 && descriptorPairs[mainIndex2] == value2) {
                    return 1;
                }
            }
        } catch (InterruptedException e) {
            // The interrupt is wrapped because compare cannot throw checked exceptions.
            throw new RuntimeException(e);
        }

        return 0;
    }

    /**
     * Returns 0 or 1 for the reference branch containing the object, or -1 if there is none. The
     * object's own index is checked first, then each ancestor upward, and the nearest match wins.
     * Slot 0 is tested before slot 1 at each level, so equal reference indexes always map to 0.
     */
    private int getMainIndex(CIPObject object) {
        int mainIndex = -1;
        if(object.getIndex() == atomIndexes[0]) {
            mainIndex = 0;
        } else if(object.getIndex() == atomIndexes[1]) {
            mainIndex = 1;
        } else {
            CIPObject parent = object.getParent();

            // The loop ends at the root, whose parent is null, and leaves -1 when no ancestor
            // matches.
            while(parent != null) {
                if(parent.getIndex() == atomIndexes[0]) {
                    mainIndex = 0;

                    break;
                } else if(parent.getIndex() == atomIndexes[1]) {
                    mainIndex = 1;

                    break;
                }

                parent = parent.getParent();
            }
        }

        return mainIndex;
    }
}
