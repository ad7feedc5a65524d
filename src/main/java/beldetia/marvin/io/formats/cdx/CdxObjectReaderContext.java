package beldetia.marvin.io.formats.cdx;

/**
 * Units of binary CDX: lengths are fixed-point numbers, 65536 of them in a point.
 */
class CdxObjectReaderContext implements ObjectReaderContext {

    /** Raw units in one point. */
    private static final double ONE_PT = 65536;

    /**
     * Default 30 points until a length is set.
     */
    private double cdxBondLength = 30 * ONE_PT;

    @Override
    public void setBondLength(double bondLength) {
        cdxBondLength = bondLength;
    }

    /** Scale factor that maps one CDX bond length to a Marvin bond length of 1.54. */
    @Override
    public double getUnitsToMarvin() {
        return 1.54 / cdxBondLength;
    }
}
