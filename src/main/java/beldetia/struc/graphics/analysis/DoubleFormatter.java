package beldetia.struc.graphics.analysis;

import com.beldetia.common.annotations.PublicApi;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds a number to a given number of decimals (half up); text that is not a number is left as
 * it is.
 */
@PublicApi
public class DoubleFormatter implements Formatter {
    private static final long serialVersionUID = 1L;

    private final int precision;

    /**
     * @param precision number of decimals
     */
    public DoubleFormatter(int precision) {
        this.precision = precision;
    }

    @Override
    public String format(String value) {
        try {
            return new BigDecimal(value.trim()).setScale(precision, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    @Override
    public boolean hasPrecision() {
        return true;
    }

    @Override
    public int getPrecision() {
        return precision;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleFormatter && ((DoubleFormatter) o).precision == precision;
    }

    @Override
    public int hashCode() {
        return precision;
    }

    @Override
    public String toString() {
        return "double:" + precision;
    }
}
