package beldetia.sss.search.options.converter;

/**
 * Marker converter of an option without its own converter: the converter is chosen from the field
 * type. Never instantiated for conversion.
 */
public final class NoConverter implements ValueConverter<Object> {

    @Override
    public String toString(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object fromString(Object currentValue, String stringForm) {
        throw new UnsupportedOperationException();
    }
}
