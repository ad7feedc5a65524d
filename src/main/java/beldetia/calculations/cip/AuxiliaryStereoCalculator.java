/*
 * Computes auxiliary CIP labels (R/S/r/s, E/Z/seqCis/seqTrans, M/P) for a stereo element as seen
 * from one digraph node. Each method ranks ligands with the shared rule comparators and compares
 * that ranking with the parity stored in the element's descriptor. Each method saves the rules
 * collection's calculation count, zeroes it for its own sorting and restores it before returning,
 * so the caller's count is unchanged by auxiliary work. CIPObject caches the result of each method
 * per node. findChildByIndex locates the far end of a double bond or axis inside the node's
 * subtree.
 */
package beldetia.calculations.cip;

import beldetia.calculations.cip.CIPRules.CIPRulesCollection;
import beldetia.common.util.ArrayTools;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AxialStereoValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.TetrahedralStereoDescriptor;

final class AuxiliaryStereoCalculator {

    /**
     * Builds an auxiliary digraph rooted at the node and sorts its children; sortChildren's
     * boolean marks a pseudoasymmetric case, which selects the lowercase r/s labels. Only children
     * whose index lies inside the molecule's atom range enter the ligand order. A tetrahedral
     * stereo value other than EVEN or ODD leaves the result null.
     */
    static TetrahedralStereoIUPACValue getAuxiliaryTetrahedral(CIPObject node, CIPStereoDescriptorIface descriptor, CIPRulesCollection rulesCollection, DigraphConstructor constructor) throws InterruptedException {
        CIPObject aux = DigraphConstructor.constructAuxiliaryDigraph(constructor, node);

        // Saved before zeroing so that the restore step puts the caller's count back exactly.
        int calculationCount = rulesCollection.getCalculationCount();
        rulesCollection.setCalculationCount(0);

        boolean pseudoAsymmetric = CIPSorting.sortChildren(aux, rulesCollection.getComparators());

        // Two passes over the same children: the first only sizes the array, the second fills it
        // in sorted order.
        int ligandCnt = 0;
        MoleculeGraph mol = constructor.getMolecule();
        for (CIPObject child : aux.getChildren()) {
            if (child.getIndex() < mol.getAtomCount()) {
                ligandCnt++;
            }
        }
        int[] ligandOrder = new int[ligandCnt];

        int ligand = 0;
        for (CIPObject child : aux.getChildren()) {
            if (child.getIndex() < mol.getAtomCount()) {
                ligandOrder[ligand++] = child.getIndex();
            }
        }
        // flip is true when inversionCount returns an odd number. With EVEN parity, flip gives R
        // (or r) and no flip gives S (or s); ODD parity swaps the two.
        boolean flip = CIPStereoCalculator.inversionCount(ligandOrder, ((TetrahedralStereoDescriptor) descriptor).getExplicitHydrogenIndex()) % 2 == 1;
        TetrahedralStereoIUPACValue value = null;
        switch ((TetrahedralStereoValue) descriptor.getStereoValue()) {
            case EVEN:
                value = flip ? pseudoAsymmetric ? TetrahedralStereoIUPACValue.r : TetrahedralStereoIUPACValue.R
                        : pseudoAsymmetric ? TetrahedralStereoIUPACValue.s : TetrahedralStereoIUPACValue.S;
                break;
            case ODD:
                value = flip ? pseudoAsymmetric ? TetrahedralStereoIUPACValue.s : TetrahedralStereoIUPACValue.S
                        : pseudoAsymmetric ? TetrahedralStereoIUPACValue.r : TetrahedralStereoIUPACValue.R;
                break;
        }

        rulesCollection.setCalculationCount(calculationCount);

        return value;
    }

    static CisTransStereoIUPACValue getAuxiliaryCisTrans(CIPObject node, CIPStereoDescriptorIface descriptor, CIPRulesCollection rulesCollection) {
        int activeAtom1 = node.getIndex();
        // The descriptor has two active parts; this picks the one whose active atom is this node
        // (0 or 1) and the other as 1 minus it.
        int activePartIndexAtNode = descriptor.getStereoActiveParts()[0].getStereoActiveAtom() == activeAtom1 ? 0 : 1;
        int otherActivePartIndex = 1 - activePartIndexAtNode;

        // The node's parent in the digraph is taken as the top-ranked ligand on this node's side.
        int heaviestLigand1 = node.getParent().getIndex();

        int calculationCount = rulesCollection.getCalculationCount();
        rulesCollection.setCalculationCount(0);

        // If the other active atom is not found in the subtree, no sorting happens and the method
        // returns null after restoring the count.
        CIPObject otherActiveNode = findChildByIndex(node, descriptor.getStereoActiveParts()[otherActivePartIndex].getStereoActiveAtom());
        CisTransStereoIUPACValue value = null;
        if (otherActiveNode != null) {
            boolean pseudoAsymmetric = CIPSorting.sortChildren(otherActiveNode, rulesCollection.getComparators());

            // After sorting, child 0 is the top-ranked ligand on the far side.
            int heaviestLigand2 = otherActiveNode.getChildren()[0].getIndex();

            int maxLigand1 = ArrayTools.max(descriptor.getStereoActiveParts()[activePartIndexAtNode].getLigands());
            int maxLigand2 = ArrayTools.max(descriptor.getStereoActiveParts()[otherActivePartIndex].getLigands());

            // flip is true when exactly one side's highest-index ligand matches its top-ranked
            // ligand. Example: maxLigand1 4 equals heaviestLigand1 4 (true), maxLigand2 9 differs
            // from heaviestLigand2 7 (false), so flip is true and CIS yields E (or seqTrans).
            boolean flip = (maxLigand1 == heaviestLigand1) ^ (maxLigand2 == heaviestLigand2);

            switch ((CisTransStereoValue) descriptor.getStereoValue()) {
                case CIS:
                    value = flip ? pseudoAsymmetric ? CisTransStereoIUPACValue.seqTrans : CisTransStereoIUPACValue.E
                            : pseudoAsymmetric ? CisTransStereoIUPACValue.seqCis : CisTransStereoIUPACValue.Z;
                    break;
                case TRANS:
                    value = flip ? pseudoAsymmetric ? CisTransStereoIUPACValue.seqCis : CisTransStereoIUPACValue.Z
                            : pseudoAsymmetric ? CisTransStereoIUPACValue.seqTrans : CisTransStereoIUPACValue.E;
                    break;
            }
        }

        rulesCollection.setCalculationCount(calculationCount);

        return value;
    }

    /**
     * Checks the node's direct non-phantom children first, then searches each child's subtree
     * depth-first. A shallower match is therefore preferred only among siblings. Phantom children
     * are never returned but are still descended into; the method gives null when nothing matches.
     */
    private static CIPObject findChildByIndex(CIPObject node, int index) {
        for (CIPObject child : node.getChildren()) {
            if (!child.isPhantom() && child.getIndex() == index) {
                return child;
            }
        }

        for (CIPObject child : node.getChildren()) {
            CIPObject found = findChildByIndex(child, index);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /**
     * Follows the same steps as the cis-trans case. With no flip, ODD gives P and EVEN gives M;
     * flip swaps them. A null result means the other axis end was not found.
     */
    public static AxialStereoIUPACValue getAuxiliaryAxial(CIPObject node, CIPStereoDescriptorIface descriptor, CIPRulesCollection rulesCollection) {
        int activeAtom1 = node.getIndex();
        int activePartIndexAtNode = descriptor.getStereoActiveParts()[0].getStereoActiveAtom() == activeAtom1 ? 0 : 1;
        int otherActivePartIndex = 1 - activePartIndexAtNode;

        int heaviestLigand1 = node.getParent().getIndex();

        int calculationCount = rulesCollection.getCalculationCount();
        rulesCollection.setCalculationCount(0);

        CIPObject otherActiveNode = findChildByIndex(node, descriptor.getStereoActiveParts()[otherActivePartIndex].getStereoActiveAtom());
        AxialStereoIUPACValue value = null;
        if (otherActiveNode != null) {
            // The pseudoasymmetry flag is ignored here because axial labels have no lowercase
            // forms.
            CIPSorting.sortChildren(otherActiveNode, rulesCollection.getComparators());

            int heaviestLigand2 = otherActiveNode.getChildren()[0].getIndex();

            int maxLigand1 = ArrayTools.max(descriptor.getStereoActiveParts()[activePartIndexAtNode].getLigands());
            int maxLigand2 = ArrayTools.max(descriptor.getStereoActiveParts()[otherActivePartIndex].getLigands());

            boolean flip = (maxLigand1 == heaviestLigand1) ^ (maxLigand2 == heaviestLigand2);

            switch ((AxialStereoValue) descriptor.getStereoValue()) {
                case ODD:
                    value = flip ? AxialStereoIUPACValue.M : AxialStereoIUPACValue.P;
                    break;
                case EVEN:
                    value = flip ? AxialStereoIUPACValue.P : AxialStereoIUPACValue.M;
                    break;
            }
        }

        rulesCollection.setCalculationCount(calculationCount);

        return value;
    }

}
