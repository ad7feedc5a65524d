package beldetia.struc.sgroup;

/**
 * Options of S-group expansion and contraction, as the bit mask taken by
 * {@link beldetia.struc.Molecule#expandSgroups(int)} and
 * {@link beldetia.struc.Molecule#contractSgroups(int)}.
 */
public class SgroupStateChangeOptions {
    private final int options;

    /**
     * @param options the bit mask
     */
    public SgroupStateChangeOptions(int options) {
        this.options = options;
    }

    /**
     * Returns the bit mask.
     */
    public int getOptions() {
        return options;
    }
}
