/*
 * Holds an atropisomer stereo descriptor: a CIP value and two stereo-active parts, fixed at
 * construction and exposed through the shared descriptor interface, while subclasses supply
 * equality and hashing.
 */
package beldetia.struc;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;

public abstract class AbstractAtropStereoDescriptor<T extends CIPValue> implements CIPStereoDescriptorIface {

    /**
     * Entries keep constructor order, and getStereoActiveParts returns this very array, so writing
     * into it changes the descriptor.
     */
    protected final StereoActivePart[] activeParts = new StereoActivePart[2];
    protected final T stereoValue;


    protected AbstractAtropStereoDescriptor(T value, StereoActivePart activePart1, StereoActivePart activePart2) {
        activeParts[0] = activePart1;
        activeParts[1] = activePart2;
        stereoValue = value;
    }

    @Override
    public CIPType getType() {
        return CIPType.ATROP;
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
    public String toString() {
        return "AT: " + activeParts[0] + "," + activeParts[1] + " " + stereoValue;
    }
}
