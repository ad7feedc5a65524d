/*
 * Orders two nodes by their tetrahedral descriptors in three tiers, where a negative result puts
 * node1 first. First, a node with a tetrahedral descriptor sorts before one with no descriptor.
 * Second, between two tetrahedral nodes, a known stereo value sorts before UNKNOWN. Third, between
 * known values, uppercase R/S sorts before lowercase r/s. Nodes that tie at every tier, such as R
 * against S, get 0.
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
 * Comparator to handle priority number by rule 4a
 */
final class Rule4aComparator implements Comparator<CIPObject> {
    private final CIPRulesCollection rulesCollection;
    private final DigraphConstructor constructor;

    Rule4aComparator(CIPRulesCollection rulesCollection, DigraphConstructor constructor) {
        this.rulesCollection = rulesCollection;
        this.constructor = constructor;
    }

    @Override
    public int compare(CIPObject node1, CIPObject node2) {
        try {
            CIPStereoDescriptorIface stereoDesc1 = node1.getDescriptor();
            CIPStereoDescriptorIface stereoDesc2 = node2.getDescriptor();

            if(stereoDesc1 != null && stereoDesc1.getType() == CIPType.TETRAHEDRAL
                && stereoDesc2 != null && stereoDesc2.getType() == CIPType.TETRAHEDRAL) {

                MoleculeGraph molecule = constructor.getMolecule();

                // If either value is UNKNOWN, the known one wins. For example, R against UNKNOWN
                // returns -1. If both values are UNKNOWN, the result is 0.
                if(stereoDesc1.getStereoValue() == TetrahedralStereoValue.UNKNOWN
                    || stereoDesc2.getStereoValue() == TetrahedralStereoValue.UNKNOWN) {
                    if(stereoDesc1.getStereoValue() != TetrahedralStereoValue.UNKNOWN) {
                        return -1;
                    } else if(stereoDesc2.getStereoValue() != TetrahedralStereoValue.UNKNOWN) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    TetrahedralStereoIUPACValue value1, value2;

                    // Each node chooses its source on its own: the auxiliary descriptor if the
                    // indexes match or if that node is a symmetric ring object. Rule3Comparator
                    // instead requires both nodes to be symmetric ring objects.
                    if(node1.getIndex() == node2.getIndex() || node1.isSymmtericRingObject()) {
                        //Same atom or symmetric ring object: use the auxiliary descriptor
                        value1 = node1.getAuxTH(rulesCollection, constructor);
                    } else {
                        CIPStereoDescriptorIface stereo1 = node1.calculateTHDescriptor(molecule, constructor);

                        // The cast requires that calculateTHDescriptor return a
                        // TetrahedralStereoIUPACDescriptor.
                        value1 = ((TetrahedralStereoIUPACDescriptor)stereo1).getStereoValue();
                    }

                    if(node1.getIndex() == node2.getIndex() || node2.isSymmtericRingObject()) {
                        //Same atom or symmetric ring object: use the auxiliary descriptor
                        value2 = node2.getAuxTH(rulesCollection, constructor);
                    } else {
                        CIPStereoDescriptorIface stereo2 = node2.calculateTHDescriptor(molecule, constructor);

                        value2 = ((TetrahedralStereoIUPACDescriptor)stereo2).getStereoValue();
                    }


                    // Only an uppercase-versus-lowercase pairing decides here. For example, S
                    // against r returns -1, while R against S or r against s falls through to 0.
                    if ((value1 == TetrahedralStereoIUPACValue.R || value1 == TetrahedralStereoIUPACValue.S)
                        && (value2 == TetrahedralStereoIUPACValue.r || value2 == TetrahedralStereoIUPACValue.s)) {
                        return -1;
                    } else if ((value1 == TetrahedralStereoIUPACValue.r || value1 == TetrahedralStereoIUPACValue.s)
                        && (value2 == TetrahedralStereoIUPACValue.R || value2 == TetrahedralStereoIUPACValue.S)) {
                        return 1;
                    }
                }
            } else if(stereoDesc1 != null && stereoDesc2 == null && stereoDesc1.getType() == CIPType.TETRAHEDRAL) {
                // This branch is only reached when the tetrahedral pair test failed. It covers a
                // tetrahedral node1 compared with a node2 that has no descriptor at all.
                return -1;
            } else if(stereoDesc1 == null && stereoDesc2 != null && stereoDesc2.getType() == CIPType.TETRAHEDRAL) {
                return 1;
            }
        } catch (InterruptedException e) {
            // Comparator.compare cannot declare checked exceptions, so an interrupt during
            // descriptor calculation is rethrown unchecked.
            throw new RuntimeException(e);
        }

        // The result is 0 when neither node has a tetrahedral descriptor, or when one has a
        // descriptor of another type.
        return 0;
    }
}
