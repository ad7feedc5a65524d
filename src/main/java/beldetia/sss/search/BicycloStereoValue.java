package beldetia.sss.search;

import beldetia.struc.CIPStereoDescriptorIface;

/**
 * Stereo values of bicyclo atoms.
 */
public enum BicycloStereoValue implements CIPStereoDescriptorIface.CIPValue {

    /**
     * Each constant holds a descriptor code; fromCode looks a value up by that code.
     */
    TOWARDS_LOWER_BRIDGE(5),

    TOWARDS_HIGHER_BRIDGE(4),

    TOWARDS_EITHER_BRIDGE(6);

    private final int descriptorCode;

    private BicycloStereoValue(final int descriptorCode) {
        this.descriptorCode = descriptorCode;
    }

    /**
     * @param descriptorCode the descriptor code
     * @return the value with the given code, or null if not found
     */
    static BicycloStereoValue fromCode(int descriptorCode) {
        // Linear scan over the three constants; a code that matches none of them gives null, not
        // an exception.
        for (BicycloStereoValue value : BicycloStereoValue.values()) {
            if (value.descriptorCode == descriptorCode) {
                return value;
            }
        }
        return null;
    }

}
