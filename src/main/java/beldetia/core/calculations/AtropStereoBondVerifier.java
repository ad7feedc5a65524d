/*
 * Reports wedge bonds around atropisomeric stereo elements. verifyAtropStereoWedgeBonds asks the
 * CIP recognizer for atrop descriptors only and builds one result per descriptor. Each result
 * holds whether the stereo value is known and the single or aromatic up or down wedge bonds from
 * each stereo-active atom to its ligands. The two public methods flatten these results into one
 * list, either for all descriptors or only for those whose value is unknown.
 */
package beldetia.core.calculations;

import beldetia.core.calculations.stereo.CIPStereoRecognizer;
import beldetia.struc.BondType;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;

import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects the wedge bonds of atropisomeric stereo centers of a molecule, optionally only those
 * whose atropstereo value could not be determined.
 */
class AtropStereoBondVerifier {

    /**
     * Per-descriptor pair of a known-value flag and a wedge bond list; a new result counts as
     * known and holds an empty list until set.
     */
    private static class AtropStereoBondVerifierResult {

        /**
         * Whether the atropstereo value is known
         */
        private boolean isCorrectAtropStereo;

        /**
         * Single or aromatic wedge bonds at the stereo active atoms
         */
        private List<MolBond> atropStereoWedgeBonds;

        public AtropStereoBondVerifierResult() {
            super();
            this.isCorrectAtropStereo = true;
            this.atropStereoWedgeBonds = new LinkedList<>();
        }

        public boolean isCorrectAtropStereo() {
            return this.isCorrectAtropStereo;
        }

        public void setCorrectAtropStereo(boolean correctAtropStereo) {
            this.isCorrectAtropStereo = correctAtropStereo;
        }

        public List<MolBond> getAtropStereoWedgeBonds() {
            return this.atropStereoWedgeBonds;
        }

        public void setAtropStereoWedgeBonds(List<MolBond> atropStereoWedgeBonds) {
            this.atropStereoWedgeBonds = atropStereoWedgeBonds;
        }
    }

    /**
     * Concatenates wedge bonds only from descriptors whose value is UNKNOWN, in descriptor order
     * and without removing repeats; no atrop descriptors gives an empty list.
     */
    public static List<MolBond> collectIncorrectAtropStereoBonds(MoleculeGraph mol) {
        List<MolBond> incorrectAtropStereoWedgeBonds = new LinkedList<>();
        List<AtropStereoBondVerifierResult> verifierResult = verifyAtropStereoWedgeBonds(mol);
        for (AtropStereoBondVerifierResult result : verifierResult) {
            if (!result.isCorrectAtropStereo()) {
                incorrectAtropStereoWedgeBonds.addAll(result.getAtropStereoWedgeBonds());
            }
        }
        return incorrectAtropStereoWedgeBonds;
    }

    /**
     * Same concatenation as above, but over every descriptor, whether its value is known or not.
     */
    public static List<MolBond> collectAtropStereoWedgeBonds(MoleculeGraph mol) {
        List<MolBond> atropStereoWedgeBonds = new LinkedList<>();
        List<AtropStereoBondVerifierResult> verifierResult = verifyAtropStereoWedgeBonds(mol);
        for (AtropStereoBondVerifierResult result : verifierResult) {
            atropStereoWedgeBonds.addAll(result.getAtropStereoWedgeBonds());
        }
        return atropStereoWedgeBonds;
    }


    private static List<AtropStereoBondVerifierResult> verifyAtropStereoWedgeBonds(MoleculeGraph mol) {
        List<AtropStereoBondVerifierResult> result = new LinkedList<>();
        // Only the ATROP descriptor type is requested from the recognizer.
        EnumSet<CIPStereoDescriptorIface.CIPType> descriptorTypes = EnumSet.of(CIPStereoDescriptorIface.CIPType.ATROP);
        Collection<CIPStereoDescriptorIface> stereos = CIPStereoRecognizer.calculateCIPStereoDescriptors(mol,
                descriptorTypes);
        if (!stereos.isEmpty()) {
            //can be more than 1 atropstereo stuff
            for (CIPStereoDescriptorIface stereo : stereos) {
                AtropStereoBondVerifierResult verifierResult = new AtropStereoBondVerifierResult();
                // The flag is false exactly when the descriptor's value is the UNKNOWN atrop
                // value; any other value counts as known.
                verifierResult.setCorrectAtropStereo((stereo.getStereoValue()
                        != CIPStereoDescriptorIface.CIPValue.AtropStereoValue.UNKNOWN));

                // A descriptor of another type keeps the empty wedge list from the constructor but
                // is still added to the result.
                if (CIPStereoDescriptorIface.CIPType.ATROP == stereo.getType()) {
                    List<MolBond> atropStereoWedgeBonds = new LinkedList<>();
                    //get ligand atoms
                    for (StereoActivePart part : stereo.getStereoActiveParts()) {
                        // Stereo-active atoms and ligands come as atom indices and are resolved
                        // through the molecule.
                        MolAtom stereoActiveAtom = mol.getAtom(part.getStereoActiveAtom());
                        for (int index : part.getLigands()) {
                            // Only bonds that are single or aromatic and whose STEREO1_MASK bits
                            // equal UP or DOWN are kept, so bonds with other stereo flags are
                            // skipped.
                            MolBond bond = stereoActiveAtom.getBondTo(mol.getAtom(index));
                            // stereo flags 16 and 32: wedge up or down
                            if ((bond.getBondType() == BondType.SINGLE || bond.getBondType() == BondType.AROMATIC) &&
                                    ((bond.getFlags() & MolBond.STEREO1_MASK) == MolBond.UP || (bond.getFlags() & MolBond.STEREO1_MASK) == MolBond.DOWN)) {
                                atropStereoWedgeBonds.add(bond);
                            }
                        }
                    }
                    verifierResult.setAtropStereoWedgeBonds(atropStereoWedgeBonds);
                }
                result.add(verifierResult);
            }
        }
        return result;
    }
}
