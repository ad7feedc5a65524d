package beldetia.calculations.cip;

import beldetia.calculations.cip.CIPRules.CIPRulesCollection;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue;
import beldetia.struc.TetrahedralStereoIUPACDescriptor;

import java.util.Comparator;

/**
 * Comparator to handle priority number by rule 4c: a pseudoasymmetric centre
 * with descriptor r precedes one with descriptor s.
 */
final class Rule4cComparator implements Comparator<CIPObject> {
    private final CIPRulesCollection rulesCollection;
    private final DigraphConstructor constructor;

    Rule4cComparator(CIPRulesCollection rulesCollection, DigraphConstructor constructor) {
        this.rulesCollection = rulesCollection;
        this.constructor = constructor;
    }

    @Override
    public int compare(CIPObject node1, CIPObject node2) {
        try {
            CIPStereoDescriptorIface stereoDesc1 = node1.getDescriptor();
            CIPStereoDescriptorIface stereoDesc2 = node2.getDescriptor();
            if (stereoDesc1 != null && stereoDesc1.getType() == CIPType.TETRAHEDRAL
                && stereoDesc2 != null && stereoDesc2.getType() == CIPType.TETRAHEDRAL
                && stereoDesc1.getStereoValue() != TetrahedralStereoValue.UNKNOWN
                && stereoDesc2.getStereoValue() != TetrahedralStereoValue.UNKNOWN) {
                TetrahedralStereoIUPACValue value1 = tetrahedralValue(node1, node2, node1);
                TetrahedralStereoIUPACValue value2 = tetrahedralValue(node1, node2, node2);
                if (value1 == TetrahedralStereoIUPACValue.r && value2 == TetrahedralStereoIUPACValue.s) {
                    return -1;
                } else if (value1 == TetrahedralStereoIUPACValue.s && value2 == TetrahedralStereoIUPACValue.r) {
                    return 1;
                }
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return 0;
    }

    private TetrahedralStereoIUPACValue tetrahedralValue(CIPObject node1, CIPObject node2, CIPObject node) throws InterruptedException {
        if (node1.getIndex() == node2.getIndex() || node.isSymmtericRingObject()) {
            //Same atom or symmetric ring object: use the auxiliary descriptor
            return node.getAuxTH(rulesCollection, constructor);
        }
        return ((TetrahedralStereoIUPACDescriptor) node.calculateTHDescriptor(constructor.getMolecule(), constructor)).getStereoValue();
    }
}
