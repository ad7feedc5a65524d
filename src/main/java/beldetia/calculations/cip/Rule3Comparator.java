/*
 * Orders two nodes by their cis/trans descriptors, so that a Z node sorts before an E node. Each
 * node's value comes from one of two sources. If both nodes have the same atom index, or both are
 * symmetric ring objects, the auxiliary descriptor from the rules collection is used. Otherwise
 * the descriptor is computed from the molecule through the constructor.
 */
package beldetia.calculations.cip;

import beldetia.calculations.cip.CIPRules.CIPRulesCollection;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;
import beldetia.struc.MoleculeGraph;

import java.util.Comparator;

/**
 * Comparator to handle priority number by rule 3
 */
final class Rule3Comparator implements Comparator<CIPObject> {
    private final CIPRulesCollection rulesCollection;
    private final DigraphConstructor constructor;

    Rule3Comparator(CIPRulesCollection rulesCollection, DigraphConstructor constructor) {
        this.rulesCollection = rulesCollection;
        this.constructor = constructor;
    }

    @Override
    public int compare(CIPObject node1, CIPObject node2) {
        CIPStereoDescriptorIface stereoDesc1 = node1.getDescriptor();
        CIPStereoDescriptorIface stereoDesc2 = node2.getDescriptor();

        // Both nodes need a descriptor of cis/trans type; any other pairing falls through to 0 and
        // leaves the decision to other rules.
        if(stereoDesc1 != null && stereoDesc1.getType() == CIPType.CISTRANS
            && stereoDesc2 != null && stereoDesc2.getType() == CIPType.CISTRANS) {
            MoleculeGraph molecule = constructor.getMolecule();
            CIPValue.CisTransStereoIUPACValue value1, value2;

            // && binds tighter than ||, so the auxiliary path is taken for equal indexes, or when
            // both nodes (not just one) are symmetric ring objects.
            if(node1.getIndex() == node2.getIndex() || node1.isSymmtericRingObject() && node2.isSymmtericRingObject()) {
                //Same atom or symmetric ring objects: use the auxiliary descriptors
                value1 = node1.getAuxCT(rulesCollection);
                value2 = node2.getAuxCT(rulesCollection);
            } else {
                CIPStereoDescriptorIface stereo1 = node1.calculateCTDescriptor(molecule, constructor);
                CIPStereoDescriptorIface stereo2 = node2.calculateCTDescriptor(molecule, constructor);

                // The cast assumes that a computed cis/trans descriptor carries a
                // CisTransStereoIUPACValue; any other value type throws ClassCastException.
                value1 = (CisTransStereoIUPACValue) stereo1.getStereoValue();
                value2 = (CisTransStereoIUPACValue) stereo2.getStereoValue();
            }

            // Only the Z/E pairing gives an order. For example, Z against E gives -1. Z/Z, E/E or
            // any other value gives 0.
            if (value1 == CisTransStereoIUPACValue.Z && value2 == CisTransStereoIUPACValue.E) {
                return -1;
            } else if (value1 == CisTransStereoIUPACValue.E && value2 == CisTransStereoIUPACValue.Z) {
                return 1;
            }
        }

        return 0;
    }
}
