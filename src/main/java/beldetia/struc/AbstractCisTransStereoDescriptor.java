/*
 * Holds a cis/trans stereo descriptor: a CIP value and the two stereo-active parts, stored in
 * constructor order and shared through the descriptor interface, with comparison left to
 * subclasses.
 */
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;

public abstract class AbstractCisTransStereoDescriptor<T extends CIPValue> implements CIPStereoDescriptorIface {

    protected final StereoActivePart[] activeParts = new StereoActivePart[2];
    protected final T stereoValue;

    protected AbstractCisTransStereoDescriptor(T value, StereoActivePart activePart1, StereoActivePart activePart2) {
        activeParts[0] = activePart1;
        activeParts[1] = activePart2;
        stereoValue = value;
    }

    @Override
    public StereoActivePart[] getStereoActiveParts() {
        // Returns the internal array itself rather than a copy, so changes to its slots alter this
        // descriptor.
        return activeParts;
    }

    @Override
    public T getStereoValue() {
        return stereoValue;
    }

    @Override
    public CIPType getType() {
        return CIPType.CISTRANS;
    }

    @Override
    public String toString() {
        return "CT: " + activeParts[0] + "," + activeParts[1] + " " + stereoValue;
    }
}
