/*
 * Holds one option's annotation together with the converter, implication, getter and setter that
 * act on its field, all fixed at construction. The constructor rejects a null in any of them with
 * NullPointerException.
 */
package beldetia.sss.search.options.discovery;

import beldetia.sss.search.options.annotations.Option;
import beldetia.sss.search.options.converter.ValueConverter;
import beldetia.sss.search.options.implication.OptionImplication;

import java.util.Objects;

public class SearchOptionDescription {

    /**
     * Its name, lowercased, is the key that SearchOptionDiscoverer uses to find this description.
     */
    private final Option optionAnnotation;

    private final ValueConverter<Object> valueConverter;

    private final OptionImplication<Object> implication;

    private final OptionGetter optionGetter;

    private final OptionSetter optionSetter;

    /**
     * The setter comes before the getter in this parameter list, which is the reverse of the
     * getter methods below.
     */
    public SearchOptionDescription(Option optionAnnotation,
            ValueConverter<Object> valueConverter,
            OptionImplication<Object> implication,
            OptionSetter optionSetter,
            OptionGetter optionGetter
    ) {
        Objects.requireNonNull(optionAnnotation);
        // The default converter lookup returns null for an unsupported field type, so such a field
        // fails here.
        Objects.requireNonNull(valueConverter);
        Objects.requireNonNull(implication);
        Objects.requireNonNull(optionSetter);
        Objects.requireNonNull(optionGetter);
        this.optionAnnotation = optionAnnotation;
        this.valueConverter = valueConverter;
        this.implication = implication;
        this.optionSetter = optionSetter;
        this.optionGetter = optionGetter;
    }

    public Option getOptionAnnotation() {
        return optionAnnotation;
    }

    public ValueConverter<Object> getConverter() {
        return valueConverter;
    }

    public OptionImplication<Object> getImplication() {
        return implication;
    }

    public OptionGetter getGetter() {
        return optionGetter;
    }

    public OptionSetter getSetter() {
        return optionSetter;
    }
}
