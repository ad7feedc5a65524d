package beldetia.struc;

import beldetia.calculations.cip.CloneStateMapper;
import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;

import com.beldetia.common.annotations.PublicApi;

/**
 * An StereoActivePart represents the ligand part needed to decide stereo element.
 */
@PublicApi
public class StereoActivePart {
    /** Index of the stereo active atom which is in the center of the
     * stereo element.*/
    private final int stereoActiveAtomIndex;
    /** Indexes of the ligands of the stereo active atom.*/
    private int[] ligandAtomIndexes = null;

    /**
     * Stays null until setAtomRefs is called.
     */
    private MolAtom stereoActiveRef;

    /**
     * Constructor
     * @param stereoActiveIndex The index of the stereo active atom.
     * @param ligandIndexes The indexes of the ligands.
     */
    public StereoActivePart(int stereoActiveIndex, int[] ligandIndexes){
        this.stereoActiveAtomIndex = stereoActiveIndex;
        // The array is stored as given, not copied, and getLigands hands back that same array, so
        // callers that sort or change it change this part too.
        ligandAtomIndexes = ligandIndexes;
    }

    /**
     * This method returns the index of the mol atom representing the stereo
     * active atom.
     * @return the index of the stereo active atom.
     */
    public int getStereoActiveAtom() {
        return stereoActiveAtomIndex;
    }

    /**
     * This method returns an array containing the ligand indexes which are
     * stored in this object.
     * @return An integer array which contains the ligand indexes in the expected
     * order.
     */
    public int[] getLigands() {
        return ligandAtomIndexes;
    }

    /**
     * Resolves the center atom through the mapper to the atom it came from, so the reference
     * points into the original structure rather than the clone.
     */
    public void setAtomRefs(CloneStateMapper mapper) {
        stereoActiveRef = mapper.getOriginal(stereoActiveAtomIndex);
    }

    public MolAtom getStereoActiveRef() {
        return stereoActiveRef;
    }

    /**
     * Checks the another object is equals to this or not. The ligands' order
     * is not relevant (e.g. 34{1,2,3} is equals to 34{3,1,2}) but the
     * stereoActiveAtom is relevant.
     * @param object The object that must be tested
     * @return <b>true</b> if the object to be tested is a StereoActivePart
     * instance which represents the same chiral centre as this object,
     * <b>false</b> otherwise.
     */
    @Override
    public boolean equals(Object object) {

        if (object != null && object instanceof StereoActivePart) {
            StereoActivePart other = (StereoActivePart)object;
            // Both arrays are cloned before the sorting compare so neither part's stored ligand
            // order is disturbed; order is ignored but duplicates and length still count.
            return stereoActiveAtomIndex == other.stereoActiveAtomIndex &&
                    ArrayTools.sortAndCompareArrays(other.ligandAtomIndexes.clone(),
                            this.ligandAtomIndexes.clone());
        }
        return false;
    }

    /**
     * Maps this part's indexes through map and checks them against other; ligands that map to a
     * negative value are dropped, and only containment in other is tested, so other may have extra
     * ligands.
     */
    public boolean equalsTo(Object o, int[] map) {

        if (o!=null && o instanceof StereoActivePart) {
            StereoActivePart other = (StereoActivePart)o;
            // The center must map exactly onto the other center, or the parts differ whatever the
            // ligands are.
            if (map[stereoActiveAtomIndex] != other.stereoActiveAtomIndex) {
                return false;
            }
            IntVector ligands = new IntVector(ligandAtomIndexes.length);
            for (int i : ligandAtomIndexes) {
                if (map[i] >= 0) {
                    ligands.add(map[i]);
                }
            }
            for (int i = 0; i < ligands.size(); i++) {
                if (!ArrayTools.contains(other.ligandAtomIndexes, ligands.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.stereoActiveAtomIndex);
        sb.append("{");
        for (int i : ligandAtomIndexes) {
            sb.append(i);
            sb.append(",");
        }

        // delete the last ","
        if (ligandAtomIndexes.length > 0 ) {
            // A trailing comma exists only when at least one ligand was written; an empty part
            // prints as 34{}.
            sb.deleteCharAt(sb.lastIndexOf(","));
        }

        sb.append("}");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Adding the ligands keeps the hash independent of their order, matching equals. Example:
        // 34{1,2,3} gives 17*34+6 = 584, as does 34{3,1,2}.
        int result = 17 * stereoActiveAtomIndex;
        for (int i : ligandAtomIndexes) {
            result += i;
        }
        return result;
    }
}
