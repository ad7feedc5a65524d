/*
 * Describes a tetrahedral stereo centre by an IUPAC tetrahedral value, such as R, S, r or s, and
 * its stereo active parts, with an optional explicit hydrogen ligand index. equals needs the same
 * value and an order-insensitive match of the first active part. equalsTo strips each side's
 * explicit hydrogen, matches the parts through the atom index map, and requires the identical
 * value without any parity correction.
 */
package beldetia.struc;

public class TetrahedralStereoIUPACDescriptor extends AbstractTetrahedralStereoDescriptor<CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue>{
  public TetrahedralStereoIUPACDescriptor(final CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue value, final StereoActivePart activePart) {
    // -1 marks that no ligand is an explicit hydrogen.
    this(value, activePart, -1);
  }

  public TetrahedralStereoIUPACDescriptor(final CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue value, final StereoActivePart activePart, final int explicitHindex) {
    super(value, activePart, explicitHindex);
  }


  @Override
  /**
   * Checks if this object is equals to the spec object or not. The
   * TetrahedralStereoIUPACValue and the first stereo active part must be
   * equals.
   *
   * @param o The object that must be tested.
   * @return <b>true</b> if the spec object has the same stereo active
   * part than this and has the same TetrahedralStereoIUPACValue
   * , <b>false</b> otherwise.
   */
  public boolean equals(final Object o) {
    if (o != null && o instanceof TetrahedralStereoIUPACDescriptor) {
      final TetrahedralStereoIUPACDescriptor other = (TetrahedralStereoIUPACDescriptor) o;
      return stereoValue == other.getStereoValue()
        && activeParts[0] != null
        && other.activeParts[0] != null
        && activeParts[0].equals(other.activeParts[0]);
    }
    return false;
  }

  @Override
  public boolean equalsTo(Object o, int[] map) {

    if (o != null && o instanceof TetrahedralStereoIUPACDescriptor) {
      final TetrahedralStereoIUPACDescriptor other = (TetrahedralStereoIUPACDescriptor)o;
      int[] ligands = activeParts[0].getLigands();
      StereoActivePart activePartThis;
      if (explicitHindex >= 0) {
        // Removes the explicit hydrogen into a shortened copy of the ligands, so the index must
        // occur exactly once; the other descriptor's ligands are treated the same way below.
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
      // Unlike the CIP descriptor, the value is compared as stored, whatever order the map puts
      // the ligands in.
      return activePartThis.equalsTo(activePartOther, map) && stereoValue == other.stereoValue;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    int i;
    // Each value gets its own factor from 1 to 6, and the default branch throws
    // IncompatibleClassChangeError for any value outside these cases. Example: S with part
    // 34{1,2,3} gives 97*2 + 17*34 + 6 = 778.
    switch (stereoValue) {
      case R:
        i = 1;
        break;
      case S:
        i = 2;
        break;
      case r:
        i = 3;
        break;
      case s:
        i = 4;
        break;
      case UNKNOWN:
        i = 5;
        break;
      case WIGGLY:
        i = 6;
        break;
      default:
        throw new IncompatibleClassChangeError();
    }
    int result = 97 * i;
    for (final StereoActivePart sap : activeParts) {
      result += sap.hashCode();
    }
    return result;
  }
}
