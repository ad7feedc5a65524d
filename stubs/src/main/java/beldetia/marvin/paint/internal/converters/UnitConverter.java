/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): converts
 * lengths between CC units and other units.
 */
package beldetia.marvin.paint.internal.converters;

/**
 * A linear length conversion.
 */
public interface UnitConverter {

    /**
     * @return the length in the target unit
     */
    double convert(double value);

    /**
     * @return the length converted back: the inverse of {@link #convert(double)}
     */
    double invert(double value);

    /**
     * Sets the base length of relative units; other units ignore it.
     */
    default void setBase(double base) {
    }
}
