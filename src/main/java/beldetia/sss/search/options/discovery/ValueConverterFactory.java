/*
 * Chooses the converter for an option field. An explicit converter class from the annotation is
 * instantiated through its no-argument constructor. NoConverter works as a marker that picks a
 * default by field type: enums get DefaultEnumConverter, String, int, Integer, boolean and Boolean
 * use the table, and any other type yields null.
 */
package beldetia.sss.search.options.discovery;

import beldetia.sss.search.options.converter.BooleanConverter;
import beldetia.sss.search.options.converter.DefaultEnumConverter;
import beldetia.sss.search.options.converter.DefaultIntConverter;
import beldetia.sss.search.options.converter.NoConverter;
import beldetia.sss.search.options.converter.StringConverter;
import beldetia.sss.search.options.converter.ValueConverter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class ValueConverterFactory {

    /**
     * Primitive and boxed classes are both listed because Field.getType reports int.class for an
     * int field, not Integer.class.
     */
    private static final Map<Class<?>, Class<? extends ValueConverter<?>>> DEFAULT_CONVERTERS = Map.of(
             String.class,  StringConverter.class,
            Integer.class, DefaultIntConverter.class,
                    int.class, DefaultIntConverter.class,
            Boolean.class, BooleanConverter.class,
                    boolean.class, BooleanConverter.class
    );

    @SuppressWarnings("unchecked")
    public static ValueConverter<Object> createConverter(
            Class<? extends ValueConverter<?>> converterClass,
            Field field
    ) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ValueConverter<Object> result;
        // Comparing class identity means only NoConverter itself, not a subclass, triggers the
        // default lookup.
        if (converterClass == NoConverter.class) {
            result = getDefaultConverter(field);
        } else {
            result = (ValueConverter<Object>) converterClass.getDeclaredConstructor().newInstance();
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ValueConverter<Object> getDefaultConverter(Field optionField) throws IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> optionFieldType = optionField.getType();
        // The enum check comes before the table, because a single converter class serves every
        // enum type.
        if (optionFieldType.isEnum()) {
            return (ValueConverter) DefaultEnumConverter.class.getDeclaredConstructor().newInstance();
        }
        Class<? extends ValueConverter<?>> defConverterClass = DEFAULT_CONVERTERS.get(optionFieldType);
        // Returns null for a type with no default, and SearchOptionDescription then rejects it
        // with NullPointerException.
        return defConverterClass == null ? null : (ValueConverter) defConverterClass.getDeclaredConstructor().newInstance();
    }

}
