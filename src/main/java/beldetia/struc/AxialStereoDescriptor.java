/*
 * Axial descriptor whose value is ODD, EVEN, UNKNOWN or WIGGLY, plus a central atom index. equals
 * and hashCode include the central atom and ignore part order. equalsTo first requires the mapped
 * central atom to match, then matches the parts straight or crossed and compares parity, flipping
 * it for each ligand pair the map reverses. Unlike the atropisomer version, parts with fewer than
 * two ligands are accepted.
 */
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AxialStereoValue;
import com.beldetia.common.annotations.PublicApi;

@PublicApi
public class AxialStereoDescriptor extends AbstractAxialStereoDescriptor<AxialStereoValue> {

    public AxialStereoDescriptor(AxialStereoValue value, int centralAtomIndex, StereoActivePart activePart1, StereoActivePart activePart2) {
        super(value, centralAtomIndex, activePart1, activePart2);
    }

    @Override
    public int hashCode() {
        int i;
        switch (stereoValue) {
            case ODD:
                i = 1;
                break;
            case EVEN:
                i = 2;
                break;
            case UNKNOWN:
                i = 3;
                break;
            case WIGGLY:
                i = 4;
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        // Adding centralAtomIndex after the summed part hashes keeps the hash independent of part
        // order while separating descriptors on different centers.
        int result = 101 * i;
        for (StereoActivePart sap : activeParts) {
            result += sap.hashCode();
        }
        result += centralAtomIndex;
        return result;
    }



    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof AxialStereoDescriptor)) {
            return false;
        }
        final AxialStereoDescriptor other = (AxialStereoDescriptor) o;
        // Ordering each side's pair by active atom index lets equals accept parts stored in either
        // order; ties give minIndex 1.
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
    public boolean equalsTo(Object o, int[] map) {
        if (o == null || !(o instanceof AxialStereoDescriptor)) {
            return false;
        }
        final AxialStereoDescriptor other = (AxialStereoDescriptor) o;
        // The central atom, translated through map, must be exactly the other's central atom
        // before the parts are examined.
        if (map[centralAtomIndex] != other.centralAtomIndex) {
            return false;
        }
        if (getStereoActiveParts()[0].equalsTo(other.getStereoActiveParts()[0], map)
                && getStereoActiveParts()[1].equalsTo(other.getStereoActiveParts()[1], map)
                || getStereoActiveParts()[1].equalsTo(other.getStereoActiveParts()[0], map)
                && getStereoActiveParts()[0].equalsTo(other.getStereoActiveParts()[1], map))
        {
            // If either side is UNKNOWN or WIGGLY, parity has no meaning, so the values must
            // simply be identical.
            if (stereoValue == AxialStereoValue.UNKNOWN || other.stereoValue == AxialStereoValue.UNKNOWN
                    || stereoValue == AxialStereoValue.WIGGLY || other.stereoValue == AxialStereoValue.WIGGLY)
            {
                return stereoValue == other.stereoValue;
            }

            int[] firstPartLigands = getStereoActiveParts()[0].getLigands();
            int[] secondPartLigands = getStereoActiveParts()[1].getLigands();
            int inversion = 0;
            // When neither part has two ligands there is no pair to reorder, so the values compare
            // directly.
            if (firstPartLigands.length < 2 && secondPartLigands.length < 2) {
                return getStereoValue() == other.getStereoValue();
            }

            // Only a part with exactly two ligands adds to the count; parts with one or more than
            // two are skipped.
            if (firstPartLigands.length == 2) {
                final int firstHigh = Math.max(firstPartLigands[0], firstPartLigands[1]);
                final int firstLow = Math.min(firstPartLigands[0], firstPartLigands[1]);
                // Example: ligands 4 and 9 with map[9]=0 and map[4]=3 put the higher index first,
                // adding one inversion.
                if (map[firstHigh] < map[firstLow]) {
                    ++inversion;
                }
            }

            if (secondPartLigands.length == 2) {
                final int secondHigh = Math.max(secondPartLigands[0], secondPartLigands[1]);
                final int secondLow = Math.min(secondPartLigands[0], secondPartLigands[1]);
                if (map[secondHigh] < map[secondLow]) {
                    ++inversion;
                }
            }

            // With UNKNOWN and WIGGLY ruled out above, an odd count needs the other side to hold
            // the opposite parity value.
            if (inversion % 2 != 0) {
                return getStereoValue() != other.getStereoValue();
            } else {
                return getStereoValue() == other.getStereoValue();
            }
        }
        return false;
    }
}
