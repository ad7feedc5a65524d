/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): converts CC
 * units to bond length proportions.
 */
package beldetia.marvin.paint.internal.converters;

/**
 * Converts CC units to proportions of the bond length (the base, in CC units).
 */
public final class CCUnitToBLPConverter implements UnitConverter {

    private static final CCUnitToBLPConverter INSTANCE = new CCUnitToBLPConverter();

    private double base = 1;

    private CCUnitToBLPConverter() {
    }

    public static CCUnitToBLPConverter getInstance() {
        return INSTANCE;
    }

    @Override
    public double convert(double value) {
        return value / base;
    }

    @Override
    public double invert(double value) {
        return value * base;
    }

    /**
     * @param base the bond length in CC units
     */
    @Override
    public void setBase(double base) {
        this.base = base;
    }

    @Override
    public String toString() {
        return "bond length";
    }
}
