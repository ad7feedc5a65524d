package beldetia.sss.search.options.annotations;

import beldetia.sss.search.options.converter.NoConverter;
import beldetia.sss.search.options.converter.ValueConverter;
import beldetia.sss.search.options.implication.NoImplication;
import beldetia.sss.search.options.implication.OptionImplication;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a search options class as an option that can be read and written by name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Option {

    /** The option name, compared without regard to case. */
    String name();

    /** Converter between the field value and its string form; by default chosen from the field type. */
    Class<? extends ValueConverter<?>> converter() default NoConverter.class;

    /** Follow-up applied to the options after the value changed. */
    @SuppressWarnings("rawtypes")
    Class<? extends OptionImplication> implication() default NoImplication.class;

    /** Whether the option name is only kept for old option strings. */
    boolean deprecated() default false;
}
