/*
 * Atropisomer descriptor carrying an IUPAC-style value. Each descriptor's two parts are first
 * ordered by stereo-active atom index, so stored order does not matter. equals compares the value
 * and the ordered parts. equalsTo maps this side's indices into the other's numbering and compares
 * the value and ligand arrays directly, with no parity adjustment.
 */
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import java.util.Arrays;

public class AtropStereoIUPACDescriptor extends AbstractAtropStereoDescriptor<CIPValue.AtropStereoIUPACValue> {
    public AtropStereoIUPACDescriptor(CIPValue.AtropStereoIUPACValue value, StereoActivePart activePart1, StereoActivePart activePart2) {
        super(value, activePart1, activePart2);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null ||!(o instanceof AtropStereoIUPACDescriptor)) {
            return false;
        }
        final AtropStereoIUPACDescriptor other = (AtropStereoIUPACDescriptor) o;
        // Example: active atoms 7 and 3 give minIndex 1 and maxIndex 0; equal atoms also give
        // minIndex 1.
        final int minIndex = activeParts[0].getStereoActiveAtom() < activeParts[1].getStereoActiveAtom() ? 0 : 1;
        final int maxIndex = 1 - minIndex;
        final int otherMinIndex = other.activeParts[0].getStereoActiveAtom() < other.activeParts[1].getStereoActiveAtom() ? 0 : 1;
        final int otherMaxIndex = 1 - otherMinIndex;
        return stereoValue == other.stereoValue
                && activeParts[minIndex].equals(other.activeParts[otherMinIndex])
                && activeParts[maxIndex].equals(other.activeParts[otherMaxIndex]);
    }

    @Override
    public int hashCode() {
        // Values not named in the switch leave 733 unchanged, and part hashes are summed so part
        // order does not affect the result.
        int result = 733;
        switch (stereoValue) {
            case P:       result *= 2; break;
            case UNKNOWN: result *= 3; break;
            case m:       result *= 4; break;
            case p:       result *= 5; break;
            default:      break;
        }
        for (StereoActivePart sap : activeParts) {
            result += sap.hashCode();
        }
        return result;
    }

    @Override
    public boolean equalsTo(Object o, int[] map) {
        if (o == null || !(o instanceof AtropStereoIUPACDescriptor)) {
            return false;
        }
        final AtropStereoIUPACDescriptor other = (AtropStereoIUPACDescriptor) o;
        // Mapped indices order this side and raw indices order the other, since the other is
        // already in the target numbering.
        final int minIndex = map[activeParts[0].getStereoActiveAtom()] < map[activeParts[1].getStereoActiveAtom()] ? 0 : 1;
        final int maxIndex = 1 - minIndex;
        final int otherMinIndex = other.activeParts[0].getStereoActiveAtom() < other.activeParts[1].getStereoActiveAtom() ? 0 : 1;
        final int otherMaxIndex = 1 - otherMinIndex;
        // Ligand arrays are compared element by element after mapping this descriptor's indices
        // into the other's numbering, so ligand order must agree too.
        return stereoValue == other.stereoValue
                && Arrays.equals(getMapped(activeParts[minIndex].getLigands(), map), other.activeParts[otherMinIndex].getLigands())
                && Arrays.equals(getMapped(activeParts[maxIndex].getLigands(), map), other.activeParts[otherMaxIndex].getLigands());
    }


    /**
     * Translates each index through map into a new array; an index outside map's range throws.
     */
    private int[] getMapped(int[] array, int[] map) {
        int[] ret = new int[array.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = map[array[i]];
        }
        return ret;
    }

}
