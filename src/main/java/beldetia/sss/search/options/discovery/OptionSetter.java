package beldetia.sss.search.options.discovery;

import beldetia.sss.search.SearchOptions;

import java.lang.reflect.Field;

/**
 * Writes an option field.
 */
public class OptionSetter {

    private final Field field;

    public OptionSetter(Field field) {
        this.field = field;
    }

    public void set(SearchOptions searchOptions, Object value) throws IllegalAccessException {
        field.set(searchOptions, value);
    }
}
