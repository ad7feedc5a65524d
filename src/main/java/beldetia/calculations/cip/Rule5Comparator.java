package beldetia.calculations.cip;

import beldetia.calculations.cip.CIPRules.CIPRulesCollection;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue;
import beldetia.struc.TetrahedralStereoIUPACDescriptor;

import java.util.Comparator;

/**
 * Comparator to handle priority number by rule 5: a centre with descriptor R
 * precedes one with S, an axis M precedes P and a seqCis double bond precedes a
 * seqTrans one.
 */
final class Rule5Comparator implements Comparator<CIPObject> {
    private final CIPRulesCollection rulesCollection;
    private final DigraphConstructor constructor;

    Rule5Comparator(CIPRulesCollection rulesCollection, DigraphConstructor constructor) {
        this.rulesCollection = rulesCollection;
        this.constructor = constructor;
    }

    @Override
    public int compare(CIPObject node1, CIPObject node2) {
        CIPStereoDescriptorIface stereoDesc1 = node1.getDescriptor();
        CIPStereoDescriptorIface stereoDesc2 = node2.getDescriptor();
        if (stereoDesc1 == null || stereoDesc2 == null || stereoDesc1.getType() != stereoDesc2.getType()) {
            return 0;
        }
        try {
            switch (stereoDesc1.getType()) {
                case TETRAHEDRAL:
                    if (stereoDesc1.getStereoValue() == TetrahedralStereoValue.UNKNOWN
                        || stereoDesc2.getStereoValue() == TetrahedralStereoValue.UNKNOWN) {
                        return 0;
                    }
                    return rank(tetrahedralValue(node1, node2, node1), tetrahedralValue(node1, node2, node2),
                            TetrahedralStereoIUPACValue.R, TetrahedralStereoIUPACValue.S);
                case CISTRANS:
                    return rank(cisTransValue(node1, node2, node1), cisTransValue(node1, node2, node2),
                            CisTransStereoIUPACValue.seqCis, CisTransStereoIUPACValue.seqTrans);
                case AXIAL:
                    return rank(axialValue(node1, node2, node1), axialValue(node1, node2, node2),
                            AxialStereoIUPACValue.M, AxialStereoIUPACValue.P);
                default:
                    return 0;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static int rank(CIPValue value1, CIPValue value2, CIPValue first, CIPValue second) {
        if (value1 == first && value2 == second) {
            return -1;
        } else if (value1 == second && value2 == first) {
            return 1;
        }
        return 0;
    }

    private static boolean useAuxiliary(CIPObject node1, CIPObject node2, CIPObject node) {
        return node1.getIndex() == node2.getIndex() || node.isSymmtericRingObject();
    }

    private TetrahedralStereoIUPACValue tetrahedralValue(CIPObject node1, CIPObject node2, CIPObject node) throws InterruptedException {
        if (useAuxiliary(node1, node2, node)) {
            return node.getAuxTH(rulesCollection, constructor);
        }
        return ((TetrahedralStereoIUPACDescriptor) node.calculateTHDescriptor(constructor.getMolecule(), constructor)).getStereoValue();
    }

    private CIPValue cisTransValue(CIPObject node1, CIPObject node2, CIPObject node) {
        if (useAuxiliary(node1, node2, node)) {
            return node.getAuxCT(rulesCollection);
        }
        return node.calculateCTDescriptor(constructor.getMolecule(), constructor).getStereoValue();
    }

    private CIPValue axialValue(CIPObject node1, CIPObject node2, CIPObject node) {
        if (useAuxiliary(node1, node2, node)) {
            return node.getAuxAX(rulesCollection);
        }
        return node.calculateAXDescriptor(constructor.getMolecule(), constructor).getStereoValue();
    }
}
