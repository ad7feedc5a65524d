package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;

/**
 * Stereo descriptor for a tetrahedral center, holding one active part and one value. The index of
 * an explicit hydrogen ligand, or -1 when there is none, lets equalsTo compare the heavy ligands
 * only.
 */
public abstract class AbstractTetrahedralStereoDescriptor<T extends CIPValue> implements CIPStereoDescriptorIface {

    protected final StereoActivePart[] activeParts = new StereoActivePart[1];
    protected final T stereoValue;
    protected final int explicitHindex;

    protected AbstractTetrahedralStereoDescriptor(T value, StereoActivePart activePart, int explicitHindex) {
        activeParts[0] = activePart;
        stereoValue = value;
        this.explicitHindex = explicitHindex;
    }

    /**
     * @return the index of the explicit hydrogen ligand, -1 if there is none
     */
    public int getExplicitHydrogenIndex() {
        return explicitHindex;
    }

    @Override
    public StereoActivePart[] getStereoActiveParts() {
        return activeParts;
    }

    @Override
    public T getStereoValue() {
        return stereoValue;
    }

    @Override
    public CIPType getType() {
        return CIPType.TETRAHEDRAL;
    }

    @Override
    public String toString() {
        return "TH: " + activeParts[0] + " " + stereoValue;
    }
}
