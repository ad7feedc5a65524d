/*
 * Builds, by reflection, one SearchOptionDescription for each Option annotation on the fields of a
 * SearchOptions class and its superclasses. A ClassValue keeps the result for each class, so each
 * class is scanned only once. A field may carry an Option, an Options container, or both, and each
 * annotation gets its own converter and implication over the same field.
 */
package beldetia.sss.search.options.discovery;

import beldetia.sss.search.SearchOptions;
import beldetia.sss.search.options.annotations.Option;
import beldetia.sss.search.options.annotations.Options;
import beldetia.sss.search.options.converter.ValueConverter;
import beldetia.sss.search.options.implication.OptionImplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SearchOptionDescriptionCollector {

    /**
     * ClassValue computes lazily on first get, and if threads race, only one computed collection
     * is kept for the class.
     */
    private static final ClassValue<Collection<SearchOptionDescription>> descriptionsByClass = new ClassValue<>() {
        @Override
        protected Collection<SearchOptionDescription> computeValue(Class<?> type) {
            try {
                // asSubclass throws for a class that is not a SearchOptions, and that is wrapped
                // below like any reflection failure.
                return collectAllOptionDescriptions(type.asSubclass(SearchOptions.class));
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    };

    public static Collection<SearchOptionDescription> getOptionDescriptions(Class<? extends SearchOptions> searchOptions) {
        return descriptionsByClass.get(searchOptions);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Collection<SearchOptionDescription> collectAllOptionDescriptions(Class<? extends SearchOptions> options) throws Exception {
        List<SearchOptionDescription> resultBuilder = new ArrayList<>();
        Collection<Field> fields = collectAllFields(options);
        for (Field field : fields) {
            Collection<Option> optionAnnotations = getOptionAnnotations(field);
            if (optionAnnotations.isEmpty()) {
                continue;
            }
            // This lets the getter and setter reach private fields.
            field.setAccessible(true);
            for (Option optionAnnotation : optionAnnotations) {
                ValueConverter<Object> converter = ValueConverterFactory.createConverter(optionAnnotation.converter(), field);
                // The implication class needs an accessible no-argument constructor, and a fresh
                // instance is made for every annotation.
                OptionImplication<Object> implication = (OptionImplication) optionAnnotation.implication().getDeclaredConstructor().newInstance();
                resultBuilder.add(new SearchOptionDescription(
                        optionAnnotation,
                        converter,
                        implication,
                        new OptionSetter(field),
                        new OptionGetter(field)
                ));
            }
        }
        // The list is read-only because the cached collection is shared by every caller for this
        // class.
        return Collections.unmodifiableList(resultBuilder);
    }

    private static Collection<Option> getOptionAnnotations(Field field) {
        List<Option> result = new ArrayList<>();
        Option optionAnnotation = field.getAnnotation(Option.class);
        if (optionAnnotation != null) {
            result.add(optionAnnotation);
        }
        Options optionsAnnotation = field.getAnnotation(Options.class);
        if (optionsAnnotation != null) {
            // A lone Option comes before the contents of an Options container.
            result.addAll(Arrays.asList(optionsAnnotation.value()));
        }
        return result;
    }

    private static Collection<Field> collectAllFields(Class<? extends SearchOptions> searchOptionsClass) {
        List<Field> result = new ArrayList<>();
        // Walks from the given class up to Object, so subclass fields come first, and a field that
        // hides one of the same name in a superclass appears twice.
        for (Class<?> currentClass = searchOptionsClass; currentClass != null; currentClass = currentClass.getSuperclass()) {
            result.addAll(Arrays.asList(currentClass.getDeclaredFields()));
        }
        return result;
    }
}
