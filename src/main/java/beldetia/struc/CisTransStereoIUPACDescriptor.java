/*
 * Describes cis/trans stereo with IUPAC values (E, Z, seqCis, seqTrans, UNKNOWN, WIGGLY) over two
 * stereo active parts. equals and hashCode follow the parity class: the parts are matched by lower
 * stereo active atom and the hash uses an order-free sum. equalsTo requires the same value
 * exactly, with no parity adjustment.
 */
package beldetia.struc;

import java.util.Arrays;

/**
 * Unlike the parity descriptor, equalsTo here requires each part's ligands, mapped into the other
 * molecule's numbering, to match in order.
 */
public class CisTransStereoIUPACDescriptor
        extends AbstractCisTransStereoDescriptor<CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue> {

    /**
     * Constructs the <code>CisTransStereoIUPACDescriptor</code> from values.
     *
     * @param value value of stereochemical descriptor
     * @param sap1  first stereo active part
     * @param sap2  second stereo active part
     */
    public CisTransStereoIUPACDescriptor(CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue value,
            StereoActivePart sap1, StereoActivePart sap2) {
        super(value, sap1, sap2);
    }

    @Override
    public boolean equalsTo(Object o, int[] map) {
        if (o == null || !(o instanceof CisTransStereoIUPACDescriptor)) {
            return false;
        }
        CisTransStereoIUPACDescriptor other = (CisTransStereoIUPACDescriptor) o;
        // This descriptor's parts are ordered by their mapped atom indexes, and the other's by raw
        // indexes. That way both pairs are ordered in the other molecule's numbering.
        int minIndex = map[activeParts[0].getStereoActiveAtom()] < map[activeParts[1].getStereoActiveAtom()] ? 0 : 1;
        int maxIndex = 1 - minIndex;
        int otherMinIndex = other.activeParts[0].getStereoActiveAtom() < other.activeParts[1].getStereoActiveAtom() ? 0 : 1;
        int otherMaxIndex = 1 - otherMinIndex;
        return this.stereoValue == other.stereoValue &&
                Arrays.equals(getMapped(this.activeParts[minIndex].getLigands(), map), other.activeParts[otherMinIndex].getLigands()) &&
                Arrays.equals(getMapped(this.activeParts[maxIndex].getLigands(), map), other.activeParts[otherMaxIndex].getLigands());
    }

    /**
     * Translates each index through map, and unmapped atoms become whatever map holds. Example:
     * ligands [1,4] with 1→6 and 4→2 give [6,2], which matches only other ligands [6,2], not
     * [2,6].
     */
    private int[] getMapped(int[] array, int[] map) {
        int[] ret = new int[array.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = map[array[i]];
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CisTransStereoIUPACDescriptor)) {
            return false;
        }
        CisTransStereoIUPACDescriptor other = (CisTransStereoIUPACDescriptor) o;
        int minIndex = activeParts[0].getStereoActiveAtom() < activeParts[1].getStereoActiveAtom() ? 0 : 1;
        int maxIndex = 1 - minIndex;
        int otherMinIndex = other.activeParts[0].getStereoActiveAtom() < other.activeParts[1].getStereoActiveAtom() ? 0 : 1;
        int otherMaxIndex = 1 - otherMinIndex;
        return this.stereoValue == other.stereoValue &&
                this.activeParts[minIndex].equals(other.activeParts[otherMinIndex]) &&
                this.activeParts[maxIndex].equals(other.activeParts[otherMaxIndex]);
    }

    @Override
    public int hashCode() {
        // Multiplies 457 by the value's factor (Z gives 914), then adds the parts' hashes. Any
        // value outside the six cases throws.
        int result = 457;
        switch (stereoValue) {
            case E: result *= 1; break;
            case Z: result *= 2; break;
            case seqCis: result *= 3; break;
            case seqTrans: result *= 4; break;
            case UNKNOWN: result *= 5; break;
            case WIGGLY: result *= 6; break;
            default: throw new IncompatibleClassChangeError();
        }
        for (StereoActivePart sap : activeParts) {
            result += sap.hashCode();
        }
        return result;
    }
}
