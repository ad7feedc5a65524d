package beldetia.sss.search.options.converter;

public class DefaultIntConverter implements ValueConverter<Integer> {

    @Override
    public String toString(Integer value) {
        return String.valueOf(value);
    }

    @Override
    public Integer fromString(Integer currentValue, String stringForm) {
        try {
            return Integer.valueOf(stringForm.trim());
        } catch (NumberFormatException e) {
            throw new UnknownValueException(stringForm);
        }
    }
}
