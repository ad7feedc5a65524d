package beldetia.marvin.alignment;

/**
 * Settings of the alignment of a matched molecular pair.
 */
public class MMPAlignmentProperties {

    private final AlignmentProperties.FlexibilityMode flexibilityMode;
    private final AlignmentAccuracyMode accuracyMode;
    private final double mcsSimilarity;

    /**
     * @param flexibilityMode which molecules may change their conformation
     * @param accuracyMode    how thoroughly the orientations are searched
     * @param mcsSimilarity   the least fraction of the smaller molecule's atoms that must
     *                        correspond topologically for the pair to be superimposed on them
     */
    public MMPAlignmentProperties(AlignmentProperties.FlexibilityMode flexibilityMode,
            AlignmentAccuracyMode accuracyMode, double mcsSimilarity) {
        this.flexibilityMode = flexibilityMode;
        this.accuracyMode = accuracyMode;
        this.mcsSimilarity = mcsSimilarity;
    }

    public AlignmentProperties.FlexibilityMode getFlexibilityMode() {
        return flexibilityMode;
    }

    public AlignmentAccuracyMode getAccuracyMode() {
        return accuracyMode;
    }

    public double getMcsSimilarity() {
        return mcsSimilarity;
    }
}
