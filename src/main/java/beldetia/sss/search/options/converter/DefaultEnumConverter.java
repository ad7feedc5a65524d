package beldetia.sss.search.options.converter;

import beldetia.sss.search.options.HasOptionString;

/**
 * Converts enum option values; an enum with an option string uses it, others use their names.
 */
public class DefaultEnumConverter implements ValueConverter<Enum<?>> {

    @Override
    public String toString(Enum<?> value) {
        return value instanceof HasOptionString hos ? hos.getOptionString() : value.name();
    }

    @Override
    public Enum<?> fromString(Enum<?> currentValue, String stringForm) {
        for (Enum<?> value : currentValue.getDeclaringClass().getEnumConstants()) {
            if (toString(value).equalsIgnoreCase(stringForm) || value.name().equalsIgnoreCase(stringForm)) {
                return value;
            }
        }
        throw new UnknownValueException(stringForm);
    }
}
