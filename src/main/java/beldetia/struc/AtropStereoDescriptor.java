/*
 * Atropisomer descriptor whose value is one of the four constants handled in hashCode: ODD, EVEN,
 * UNKNOWN or WIGGLY. equals compares the value and the two parts in either order. equalsTo
 * compares across an atom renumbering map and recomputes parity, flipping ODD/EVEN for each ligand
 * pair whose order the map reverses. hashCode ignores part order, matching equals.
 */
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AtropStereoValue;
import com.beldetia.common.annotations.PublicApi;

@PublicApi
public class AtropStereoDescriptor extends AbstractAtropStereoDescriptor<CIPValue.AtropStereoValue> {

    public AtropStereoDescriptor(CIPValue.AtropStereoValue value, StereoActivePart activePart1, StereoActivePart activePart2) {
        super(value, activePart1, activePart2);
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AtropStereoDescriptor)) {
            return false;
        }
        final AtropStereoDescriptor other = (AtropStereoDescriptor) obj;
        // Parts match in stored order or swapped, so descriptors built with their parts in
        // opposite order are equal.
        return getStereoValue() == other.getStereoValue() && ((getStereoActiveParts()[0].equals(other.getStereoActiveParts()[0])
                && getStereoActiveParts()[1].equals(other.getStereoActiveParts()[1]))
                || (getStereoActiveParts()[1].equals(other.getStereoActiveParts()[0])
                && getStereoActiveParts()[0].equals(other.getStereoActiveParts()[1])));
    }

    @Override
    public boolean equalsTo(Object obj, int[] map) {
        if (obj == null || !(obj instanceof AtropStereoDescriptor)) {
            return false;
        }
        final AtropStereoDescriptor other = (AtropStereoDescriptor) obj;
        // && binds tighter than ||, so this tests a straight or a crossed pairing, with each part
        // translating its indices through map.
        if (getStereoActiveParts()[0].equalsTo(other.getStereoActiveParts()[0], map)
                && getStereoActiveParts()[1].equalsTo(other.getStereoActiveParts()[1], map)
                || getStereoActiveParts()[1].equalsTo(other.getStereoActiveParts()[0], map)
                && getStereoActiveParts()[0].equalsTo(other.getStereoActiveParts()[1], map))
        {
            // UNKNOWN and WIGGLY carry no parity, so they only need to match each other.
            if ((getStereoValue() == AtropStereoValue.UNKNOWN && other.getStereoValue() == AtropStereoValue.UNKNOWN)
                    || (getStereoValue() == AtropStereoValue.WIGGLY && other.getStereoValue() == AtropStereoValue.WIGGLY)) {
                return true;
            }

            // Only the first two ligands of each part are read, so each part needs at least two or
            // this throws; sorting them by raw index gives the reference order that the map is
            // tested against.
            final int[] firstPartLigands = getStereoActiveParts()[0].getLigands();
            final int firstHigh = Math.max(firstPartLigands[0], firstPartLigands[1]);
            final int  firstLow = Math.min(firstPartLigands[0], firstPartLigands[1]);

            final int[] secondPartLigands = getStereoActiveParts()[1].getLigands();
            final int secondHigh = Math.max(secondPartLigands[0], secondPartLigands[1]);
            final int  secondLow = Math.min(secondPartLigands[0], secondPartLigands[1]);

            // each ligand pair whose order is swapped by the mapping flips the parity
            int inversion = 0;
            // Example: ligands 5 and 2 with map[5]=1 and map[2]=4 put the higher index first after
            // mapping, which counts one inversion.
            if (map[firstHigh] < map[firstLow]) {
                ++inversion;
            }
            if (map[secondHigh] < map[secondLow]) {
                ++inversion;
            }

            // Two swaps cancel out: an even count keeps ODD/EVEN as is, and an odd count needs the
            // other side to hold the opposite value.
            if (inversion % 2 == 0) {
                if ((getStereoValue() == AtropStereoValue.EVEN && other.getStereoValue() == AtropStereoValue.EVEN)
                        || (getStereoValue() == AtropStereoValue.ODD && other.getStereoValue() == AtropStereoValue.ODD)) {
                    return true;
                }

            } else {
                if ((getStereoValue() == AtropStereoValue.EVEN && other.getStereoValue() == AtropStereoValue.ODD)
                        || (getStereoValue() == AtropStereoValue.ODD && other.getStereoValue() == AtropStereoValue.EVEN)) {
                    return true;
                }
            }
        }
        // Reached when the parts fail to match under the map, or when the values form no accepted
        // pair, e.g. UNKNOWN against EVEN.
        return false;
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

        int result = 107 * i;
        // Summing part hashes makes the result independent of part order, consistent with equals
        // accepting swapped parts.
        for (StereoActivePart sap : activeParts) {
            result += sap.hashCode();
        }
        return result;
    }
}
