/*
 * Converts between option strings and values through a two-way table that a subclass fills by
 * calling map from establishMapping, which the constructor runs. Because it runs from this
 * constructor, before any subclass field initializers, establishMapping must not depend on
 * subclass instance fields. String lookups ignore case, because keys are stored lowercased, while
 * toString gives back the string form exactly as it was registered.
 */
package beldetia.sss.search.options.converter;

import java.util.HashMap;
import java.util.Map;

// T must be immutable as it is used as a key in a HashMap.
public abstract class MappingConverter<T> implements ValueConverter<T> {

    private final Map<String, T> stringToValue = new HashMap<>();

    private final Map<T, String> valueToString = new HashMap<>();

    protected MappingConverter() {
        establishMapping();
    }

    protected abstract void establishMapping();

    /**
     * Both directions must stay one-to-one, so a second "YES" after "yes" is rejected, and so is
     * mapping a value twice.
     */
    protected final void map(String stringForm, T value) {
        if (stringToValue.containsKey(stringForm.toLowerCase())) {
            throw new IllegalArgumentException(stringForm + " is already mapped to " + stringToValue.get(stringForm.toLowerCase()));
        }
        if (valueToString.containsKey(value)) {
            throw new IllegalArgumentException(value + " is already mapped to " + valueToString.get(value));
        }
        stringToValue.put(stringForm.toLowerCase(), value);
        valueToString.put(value, stringForm);
    }

    @Override
    public final String toString(T value) {
        String stringValue = valueToString.get(value);
        if (stringValue == null) {
            throw new UnknownValueException(value);
        } else {
            return stringValue;
        }
    }

    @Override
    public final T fromString(T currentValue, String stringForm) {
        // currentValue is not consulted, so the result depends only on the lowercased string.
        T booleanValue = stringToValue.get(stringForm.toLowerCase());
        if (booleanValue == null) {
            throw new UnknownValueException(stringForm);
        } else {
            return booleanValue;
        }
    }
}
