package beldetia.sss.search.options.converter;

/**
 * Converts an option value to and from its string form.
 */
public interface ValueConverter<T> {

    String toString(T value);

    /**
     * @param currentValue the value the option has now
     * @param stringForm the new value in string form
     * @throws UnknownValueException if the string names no value
     */
    T fromString(T currentValue, String stringForm);
}
