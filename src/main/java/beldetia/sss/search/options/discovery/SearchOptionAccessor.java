/*
 * Reads and writes options of one SearchOptions instance by name, with values in string form. Each
 * call finds the option's description through the discoverer and then uses its getter, converter
 * and setter. setOption also marks the options dirty and applies the option's implication, but
 * only when the converted value differs from the stored one. Reflection access failures become
 * IllegalArgumentException.
 */
package beldetia.sss.search.options.discovery;

import beldetia.sss.search.SearchOptions;
import beldetia.sss.search.options.converter.UnknownValueException;
import beldetia.sss.search.options.converter.ValueConverter;

import java.util.Objects;

public class SearchOptionAccessor {

    private final SearchOptions searchOptions;

    private final SearchOptionDiscoverer searchOptionDiscoverer;

    public SearchOptionAccessor(SearchOptions searchOptions) {
        // The default discoverer shares its per-class name map through its static cache, so
        // building one here does not rescan the class.
        this(searchOptions, new SearchOptionDiscoverer(searchOptions));
    }

    public SearchOptionAccessor(SearchOptions searchOptions, SearchOptionDiscoverer discoverer) {
        this.searchOptions = searchOptions;
        this.searchOptionDiscoverer = discoverer;
    }

    @SuppressWarnings("unchecked")
    public void setOption(String name, String stringValue) {
        // Lookup ignores case, and an unknown name gives null, which is rejected below.
        SearchOptionDescription searchOptionDescription = searchOptionDiscoverer.getSearchOptionDescriptionByOptionName(name);
        if (searchOptionDescription == null) {
            throw new IllegalArgumentException("Invalid option: " + name);
        }
        OptionGetter optionGetter = searchOptionDescription.getGetter();
        OptionSetter optionSetter = searchOptionDescription.getSetter();
        try {
            // The current value is read first because the converter receives it and may derive the
            // new value from it.
            Object currentValue = optionGetter.getOption(searchOptions);
            Object newValue = searchOptionDescription.getConverter().fromString(currentValue, stringValue);
            // Objects.equals treats null and null as equal, so an unchanged value leaves the dirty
            // flag and the implications untouched.
            if (Objects.equals(currentValue, newValue)) {
                // this option already has this value
                return;
            }
            optionSetter.set(searchOptions, newValue);
            // The value is stored before the implication runs, so the implication sees the new
            // value on searchOptions.
            searchOptions.setDirty(true);
            searchOptionDescription.getImplication().apply(searchOptions);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Failed to set search option '" + name + "'", e);
        } catch (UnknownValueException e) {
            throw new IllegalArgumentException("Failed to set search option '" + name + "': " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public String getOption(String name) {
        SearchOptionDescription searchOptionDescription = searchOptionDiscoverer.getSearchOptionDescriptionByOptionName(name);
        if (searchOptionDescription == null) {
            throw new IllegalArgumentException("Invalid option: " + name);
        }
        ValueConverter<Object> valueConverter = searchOptionDescription.getConverter();
        OptionGetter optionGetter = searchOptionDescription.getGetter();
        try {
            // UnknownValueException from toString is not caught here, so a value that has no
            // string form reaches the caller unwrapped.
            return valueConverter.toString(optionGetter.getOption(searchOptions));
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Failed to get search option '" + name + "'", e);
        }
    }
}
