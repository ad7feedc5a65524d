/*
 * Axial descriptor with an IUPAC-style value and a central atom index. equals orders each side's
 * two parts by active atom index and compares the value, the center and the parts. hashCode sums
 * the part hashes plus the center, so it ignores part order. equalsTo maps this side's indices
 * into the other's numbering and compares the value and ligand arrays element by element.
 */
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue;
import java.util.Arrays;

public class AxialStereoIUPACDescriptor extends AbstractAxialStereoDescriptor<AxialStereoIUPACValue> {

    public AxialStereoIUPACDescriptor(AxialStereoIUPACValue value, int centralAtomIndex, StereoActivePart activePart1, StereoActivePart activePart2) {
        super(value, centralAtomIndex, activePart1, activePart2);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof AxialStereoIUPACDescriptor)) {
            return false;
        }
        final AxialStereoIUPACDescriptor other = (AxialStereoIUPACDescriptor) o;
        final int minIndex = activeParts[0].getStereoActiveAtom() < activeParts[1].getStereoActiveAtom() ? 0 : 1;
        final int maxIndex = 1 - minIndex;
        final int otherMinIndex = other.activeParts[0].getStereoActiveAtom() < other.activeParts[1].getStereoActiveAtom() ? 0 : 1;
        final int otherMaxIndex = 1 - otherMinIndex;
        return stereoValue == other.stereoValue
                && centralAtomIndex == other.centralAtomIndex
                && activeParts[minIndex].equals(other.activeParts[otherMinIndex])
                && activeParts[maxIndex].equals(other.activeParts[otherMaxIndex]);
    }

    @Override
    public int hashCode() {
        // Unlisted values keep the base of 659; for example, value m gives 2636 before the part
        // hashes and the center are added.
        int result = 659;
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
        result += centralAtomIndex;

        return result;
    }

    @Override
    public boolean equalsTo(Object o, int[] map) {
        if (o == null || !(o instanceof AxialStereoIUPACDescriptor)) {
            return false;
        }
        final AxialStereoIUPACDescriptor other = (AxialStereoIUPACDescriptor) o;
        // Mapped indices order this side and raw indices order the other; ties put index 1 first.
        final int minIndex = map[activeParts[0].getStereoActiveAtom()] < map[activeParts[1].getStereoActiveAtom()] ? 0 : 1;
        final int maxIndex = 1 - minIndex;
        final int otherMinIndex = other.activeParts[0].getStereoActiveAtom() < other.activeParts[1].getStereoActiveAtom() ? 0 : 1;
        final int otherMaxIndex = 1 - otherMinIndex;
        // Ligand arrays must agree in length and order after mapping; e.g. ligands {2,5} with
        // map[2]=1 and map[5]=0 become {1,0} and only match {1,0}.
        return stereoValue == other.stereoValue
                && Arrays.equals(getMapped(activeParts[minIndex].getLigands(), map), other.activeParts[otherMinIndex].getLigands())
                && Arrays.equals(getMapped(activeParts[maxIndex].getLigands(), map), other.activeParts[otherMaxIndex].getLigands());
    }

    /**
     * Builds a new array and leaves the part's ligand array untouched; each entry must be a valid
     * index into map.
     */
    private int[] getMapped(int[] array, int[] map) {
        int[] ret = new int[array.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = map[array[i]];
        }
        return ret;
    }

}
