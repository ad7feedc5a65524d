/*
 * Describes cis/trans stereo by parity (CIS, TRANS, UNKNOWN, WIGGLY) over two stereo active parts
 * kept in the superclass. equals and hashCode ignore the order of the two parts. equalsTo compares
 * with a descriptor from another molecule through an atom index map. It pairs the parts, then
 * compares the values after adjusting for ligand order, so CIS can match TRANS when the numbering
 * flips the parity.
 */
package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

import java.util.Arrays;

@PublicApi
public class CisTransStereoDescriptor
        extends AbstractCisTransStereoDescriptor<CIPStereoDescriptorIface.CIPValue.CisTransStereoValue> {

    /**
     * Constructs the <code>CisTransStereoDescriptor</code> from values.
     * @param value value of stereochemical descriptor
     * @param sap1 first stereo active part
     * @param sap2 second stereo active part
     */
    public CisTransStereoDescriptor(CIPStereoDescriptorIface.CIPValue.CisTransStereoValue value,
            StereoActivePart sap1, StereoActivePart sap2) {
        super(value, sap1, sap2);
    }

    @Override
    public int hashCode() {
        // Multiplies 103 by a factor for the value (TRANS gives 206), then adds each part's hash.
        // Addition does not depend on part order, which keeps it consistent with equals. Any value
        // outside the four cases throws.
        int result = 103;
        switch (stereoValue) {
            case CIS: result *= 1; break;
            case TRANS: result *= 2; break;
            case UNKNOWN: result *= 3; break;
            case WIGGLY: result *= 4; break;
            default: throw new IncompatibleClassChangeError();
        }
        for (StereoActivePart sap : activeParts) {
            result += sap.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CisTransStereoDescriptor)) {
            return false;
        }
        CisTransStereoDescriptor other = (CisTransStereoDescriptor) o;
        // Orders each descriptor's parts by stereo active atom index, so (sap1, sap2) equals
        // (sap2, sap1). When the two atom indexes are equal, index 1 counts as the minimum.
        int minIndex = activeParts[0].getStereoActiveAtom() < activeParts[1].getStereoActiveAtom() ? 0 : 1;
        int maxIndex = 1 - minIndex;
        int otherMinIndex = other.activeParts[0].getStereoActiveAtom() < other.activeParts[1].getStereoActiveAtom() ? 0 : 1;
        int otherMaxIndex = 1 - otherMinIndex;
        return this.stereoValue == other.stereoValue &&
                this.activeParts[minIndex].equals(other.activeParts[otherMinIndex]) &&
                this.activeParts[maxIndex].equals(other.activeParts[otherMaxIndex]);
    }

    @Override
    public boolean equalsTo(Object o, int[] map) {
        if (o == null || !(o instanceof CisTransStereoDescriptor)) {
            return false;
        }
        CisTransStereoDescriptor other = (CisTransStereoDescriptor) o;
        StereoActivePart[] stereoActiveParts = this.getStereoActiveParts();
        StereoActivePart[] otherStereoActiveParts = other.getStereoActiveParts();

        int[] is;
        int thisSAP0MaxLigand;
        int thisSAP0Ligands[];
        int thisSAP1Ligands[];
        int thisSAP1MaxLigand;
        int otherSAP0MaxLigand;
        int otherSAP1MaxLigand;
        // First tries pairing the parts directly, then crossed. In the crossed branch the
        // otherSAP0/otherSAP1 variables hold the other part matched to this part 0/1, so later
        // code can treat both pairings the same way.
        if (stereoActiveParts[0].equalsTo(otherStereoActiveParts[0], map) && stereoActiveParts[1].equalsTo(otherStereoActiveParts[1], map)) {
            thisSAP0Ligands = stereoActiveParts[0].getLigands();
            is = thisSAP0Ligands;
            // The variable is refers to the same array as the ligand variable, so this sort also
            // sorts the array the parity loops walk later. The last element is the largest ligand
            // index, so each ligand array must be non-empty.
            Arrays.sort(is);
            thisSAP0MaxLigand = is[is.length - 1];
            thisSAP1Ligands = stereoActiveParts[1].getLigands();
            is = thisSAP1Ligands;
            Arrays.sort(is);
            thisSAP1MaxLigand = is[is.length - 1];
            int[] otherSAP0Ligands = otherStereoActiveParts[0].getLigands();
            is = otherSAP0Ligands;
            Arrays.sort(is);
            otherSAP0MaxLigand = is[is.length - 1];
            int[] otherSAP1Ligands = otherStereoActiveParts[1].getLigands();
            is = otherSAP1Ligands;
            Arrays.sort(is);
            otherSAP1MaxLigand = is[is.length - 1];
        } else if (stereoActiveParts[1].equalsTo(otherStereoActiveParts[0], map) && stereoActiveParts[0].equalsTo(otherStereoActiveParts[1], map)) {
            thisSAP0Ligands = stereoActiveParts[0].getLigands();
            is = thisSAP0Ligands;
            Arrays.sort(is);
            thisSAP0MaxLigand = is[is.length - 1];
            thisSAP1Ligands = stereoActiveParts[1].getLigands();
            is = thisSAP1Ligands;
            Arrays.sort(is);
            thisSAP1MaxLigand = is[is.length - 1];
            int[] otherSAP0Ligands = otherStereoActiveParts[1].getLigands();
            is = otherSAP0Ligands;
            Arrays.sort(is);
            otherSAP0MaxLigand = is[is.length - 1];
            int[] otherSAP1Ligands = otherStereoActiveParts[0].getLigands();
            is = otherSAP1Ligands;
            Arrays.sort(is);
            otherSAP1MaxLigand = is[is.length - 1];
        } else {
            return false;
        }
        // UNKNOWN and WIGGLY have no parity to flip. Such a descriptor matches only one with the
        // identical value.
        if (stereoValue == CIPStereoDescriptorIface.CIPValue.CisTransStereoValue.UNKNOWN
                || other.stereoValue == CIPStereoDescriptorIface.CIPValue.CisTransStereoValue.UNKNOWN) {
            return stereoValue == other.stereoValue;
        }
        if (stereoValue == CIPStereoDescriptorIface.CIPValue.CisTransStereoValue.WIGGLY
                || other.stereoValue == CIPStereoDescriptorIface.CIPValue.CisTransStereoValue.WIGGLY) {
            return stereoValue == other.stereoValue;
        }
        // For each part, the first sorted ligand with a mapped atom (map value not -1) adds one
        // inversion if it is not this part's largest ligand, and one if its image is not the other
        // part's largest. Example: part0 [2,5] with 2→8 against [6,8] adds 1; part1 [3,4] with 3→7
        // against [7,9] adds 2. The total of 3 is odd, so CIS matches TRANS.
        int inversion = 0;

        int length;
        int i;
        int thisAtom;
        int otherAtom;
        int[] is1 = thisSAP0Ligands;
        length = is1.length;
        for (i = 0; i < length; i++) {
            thisAtom = is1[i];
            otherAtom = map[thisAtom];
            if (otherAtom != -1) {
                if (thisAtom != thisSAP0MaxLigand) inversion++;
                if (otherAtom != otherSAP0MaxLigand) inversion++;
                break;
            }
        }

        is1 = thisSAP1Ligands;
        length = is1.length;
        for (i = 0; i < length; i++) {
            thisAtom = is1[i];
            otherAtom = map[thisAtom];
            if (otherAtom != -1) {
                if (thisAtom != thisSAP1MaxLigand) inversion++;
                if (otherAtom != otherSAP1MaxLigand) inversion++;
                break;
            }
        }

        // An even count requires equal values, and an odd count requires different ones. A part
        // with no mapped ligand adds nothing.
        return (inversion % 2 == 0) ? this.getStereoValue() == other.getStereoValue() : this.getStereoValue() != other.getStereoValue();
    }

}
