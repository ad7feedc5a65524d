/*
 * Describes axial chirality as a CIP value, two stereo-active parts and the index of a central
 * atom. The central atom can later be resolved to an atom object through a CloneStateMapper; until
 * setCentralAtomRef runs, getCentralAtomRef returns null.
 */
package beldetia.struc;

import beldetia.calculations.cip.CloneStateMapper;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue;

public abstract class AbstractAxialStereoDescriptor<T extends CIPValue> implements CIPStereoDescriptorIface {

    protected final StereoActivePart[] activeParts = new StereoActivePart[2];
    protected final T stereoValue;
    protected final int centralAtomIndex;
    /**
     * Neither final nor set by the constructor; only setCentralAtomRef fills it.
     */
    private MolAtom centralAtomRef;


    protected AbstractAxialStereoDescriptor(T value, int centralAtomIndex, StereoActivePart activePart1, StereoActivePart activePart2) {
        activeParts[0] = activePart1;
        activeParts[1] = activePart2;
        stereoValue = value;
        this.centralAtomIndex = centralAtomIndex;
    }

    @Override
    public CIPType getType() {
        return CIPType.AXIAL;
    }

    @Override
    public StereoActivePart[] getStereoActiveParts() {
        return activeParts;
    }

    @Override
    public T getStereoValue() {
        return stereoValue;
    }


    public int getCentralAtomIndex() {
        return centralAtomIndex;
    }

    /**
     * Resolves centralAtomIndex through mapper.getOriginal; calling it again with another mapper
     * replaces the earlier reference.
     */
    public void setCentralAtomRef(CloneStateMapper mapper) {
        this.centralAtomRef = mapper.getOriginal(centralAtomIndex);
    }

    public MolAtom getCentralAtomRef() {
        return centralAtomRef;
    }

    @Override
    public String toString() {
        return "AX: " + activeParts[0] + "," + activeParts[1] + " " + stereoValue;
    }
}
