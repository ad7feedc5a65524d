package beldetia.sss.search.options.discovery;

import beldetia.sss.search.SearchOptions;

import java.lang.reflect.Field;

/**
 * Reads an option field.
 */
public class OptionGetter {

    private final Field field;

    public OptionGetter(Field field) {
        this.field = field;
    }

    public Object getOption(SearchOptions searchOptions) throws IllegalAccessException {
        return field.get(searchOptions);
    }
}
