package beldetia.sss.search.options.converter;

public class StringConverter implements ValueConverter<String> {

    @Override
    public String toString(String value) {
        return value;
    }

    @Override
    public String fromString(String currentValue, String stringForm) {
        return stringForm;
    }
}
