/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): a unit
 * conversion by a constant factor.
 */
package beldetia.marvin.paint.internal.converters;

/**
 * Multiplies by a constant factor.
 */
abstract class LinearUnitConverter implements UnitConverter {

    private final String unit;
    private final double factor;

    LinearUnitConverter(String unit, double factor) {
        this.unit = unit;
        this.factor = factor;
    }

    @Override
    public double convert(double value) {
        return value * factor;
    }

    @Override
    public double invert(double value) {
        return value / factor;
    }

    /**
     * @return the unit name
     */
    @Override
    public String toString() {
        return unit;
    }
}
