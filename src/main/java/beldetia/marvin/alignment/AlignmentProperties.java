package beldetia.marvin.alignment;

/**
 * The scoring of an alignment. Both settings score the overlap of atomic Gaussian spheres
 * (shape), weighting overlaps of atoms of the same extended atom type (element and aromaticity)
 * fully and of other atoms by half; the MCS setting also starts from the superposition of the
 * atoms that correspond by their topology.
 */
public enum AlignmentProperties {
    GAUSS_FAST_EXTENDED_ATOMTYPE(false), GAUSS_FAST_EXTENDED_ATOMTYPE_MCS(true);

    /**
     * Which molecules of a pair may change their conformation.
     */
    public enum FlexibilityMode {
        KEEP_BOTH_FLEXIBLE, KEEP_BOTH_RIGID, KEEP_FIRST_RIGID_SECOND_FLEXIBLE_EXTRA
    }

    private final boolean commonSubstructure;

    AlignmentProperties(boolean commonSubstructure) {
        this.commonSubstructure = commonSubstructure;
    }

    boolean usesCommonSubstructure() {
        return commonSubstructure;
    }
}
