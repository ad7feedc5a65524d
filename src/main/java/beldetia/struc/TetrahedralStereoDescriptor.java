/*
 * Describes a tetrahedral stereo centre as a CIP tetrahedral value plus stereo active parts,
 * optionally with the index of an explicit hydrogen ligand. equals compares the value and the
 * first active part, ignoring ligand order. equalsTo compares across an atom index map: it drops
 * each side's explicit hydrogen from the ligands and matches the mapped centre and ligands through
 * StereoActivePart.equalsTo. For defined values it then compares the values after correcting for
 * the permutation parity that the map induces.
 */
package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

import java.util.Arrays;

@PublicApi
public class TetrahedralStereoDescriptor extends AbstractTetrahedralStereoDescriptor<CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue> {

    /**
     * An explicit hydrogen index of -1 means there is none; equalsTo removes a ligand only when
     * the index is 0 or more.
     */
    public TetrahedralStereoDescriptor(CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue value, StereoActivePart activePart) {
        this(value, activePart, -1);
    }

    public TetrahedralStereoDescriptor(CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue value, StereoActivePart activePart, int explicitHindex) {
        super(value, activePart, explicitHindex);
    }


    /**
     * Checks if this object is equals to the spec object or not. The
     * TetrahedralStereoValue and the first stereo active part must be
     * equals.
     *
     * @param o The object that must be tested.
     * @return <b>true</b> if the spec object has the same stereo active
     *         part than this and has the same TetrahedralStereoValue
     *         , <b>false</b> otherwise.
     */
    @Override
    public boolean equals(Object o) {
      if (o != null && o instanceof TetrahedralStereoDescriptor) {
        TetrahedralStereoDescriptor other = (TetrahedralStereoDescriptor)o;
        // Only activeParts[0] takes part, and a null first part on either side makes the objects
        // unequal.
        return stereoValue == other.getStereoValue()
            && activeParts[0] != null
            && other.activeParts[0] != null
            && activeParts[0].equals(other.activeParts[0]);
      }
      return false;
    }

    @Override
    public boolean equalsTo(Object o, int[] map) {

      if (o != null && o instanceof TetrahedralStereoDescriptor) {
        TetrahedralStereoDescriptor other = (TetrahedralStereoDescriptor)o;
        int[] ligands = activeParts[0].getLigands();
        StereoActivePart activePartThis;
        if (explicitHindex >= 0) {
          // The copy is one slot shorter, so the explicit hydrogen index is expected to occur
          // exactly once among the ligands; the other descriptor's ligands are filtered the same
          // way below.
          int[] ap = new int[ligands.length - 1];
          for (int i=0, j=0; i<ligands.length; i++) {
            if (ligands[i] != explicitHindex) {
              ap[j++] = ligands[i];
            }
          }
          activePartThis = new StereoActivePart(activeParts[0].getStereoActiveAtom(), ap);
        } else {
          activePartThis = activeParts[0];
        }
        ligands = other.activeParts[0].getLigands();
        StereoActivePart activePartOther;
        if (other.explicitHindex >= 0) {
          int[] ap = new int[ligands.length - 1];
          for (int i=0, j=0; i<ligands.length; i++) {
            if (ligands[i] != other.explicitHindex) {
              ap[j++] = ligands[i];
            }
          }
          activePartOther = new StereoActivePart(other.activeParts[0].getStereoActiveAtom(), ap);
        } else {
          activePartOther = other.activeParts[0];
        }
        if( !activePartThis.equalsTo(activePartOther, map) ) {
          return false;
        } else {
          // UNKNOWN and WIGGLY carry no handedness, so for them the values must simply match; the
          // parity check runs only when both values are defined.
          if (stereoValue != CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue.UNKNOWN
              && other.stereoValue != CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue.UNKNOWN
              && stereoValue != CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue.WIGGLY
              && other.stereoValue != CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue.WIGGLY) {
            //check parities
            int[] sortedLigands = activePartThis.getLigands();
            int[] mappedLigands = new int[sortedLigands.length];
            Arrays.sort(sortedLigands);
            for (int i=0; i<sortedLigands.length; i++) {
              mappedLigands[i] = map[sortedLigands[i]];
            }
            // Counts pairs i<j whose mapped indices are out of order; j starts at i, but a value
            // is never greater than itself. Example: ligands 1,2,3 mapped to 5,4,6 give one
            // inversion, an odd permutation.
            int inversion = 0;
            for (int i=0; i<mappedLigands.length - 1; i++) {
              for (int j=i; j<mappedLigands.length; j++) {
                if (mappedLigands[i]>mappedLigands[j]) {
                  inversion++;
                }
              }
            }
            // An even permutation keeps the handedness, so the values must match; an odd one swaps
            // it, so they must differ, as in the 5,4,6 example.
            if (inversion%2 == 0) {
              return stereoValue == other.stereoValue;
            } else {
              return stereoValue != other.stereoValue;
            }

          } else {
            return stereoValue == other.stereoValue;
          }
        }

      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      // EVEN, UNKNOWN and WIGGLY scale the seed by 2, 3 and 4, and the part hashes are summed, so
      // ligand order does not matter. Example: EVEN with part 34{1,2,3} gives 97*2 + 17*34 + 6 =
      // 778.
      int result = 97;
      switch (stereoValue) {
        case EVEN: result *= 2; break;
        case UNKNOWN: result *= 3; break;
        case WIGGLY: result *= 4; break;
        default: break;
      }
      for( StereoActivePart sap: activeParts ) {
        result += sap.hashCode();
      }
      return result;
    }


}
