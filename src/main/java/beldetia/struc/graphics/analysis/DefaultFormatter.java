package beldetia.struc.graphics.analysis;

import com.beldetia.common.annotations.PublicApi;

/**
 * Leaves the value as it is.
 */
@PublicApi
public class DefaultFormatter implements Formatter {
    private static final long serialVersionUID = 1L;

    @Override
    public String format(String value) {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public String toString() {
        return "default";
    }
}
