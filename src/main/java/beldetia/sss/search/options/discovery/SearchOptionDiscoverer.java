/*
 * Gives a name-indexed view of option descriptions for the runtime class of a SearchOptions
 * instance. The constructor fetches, or builds and stores, a per-class map keyed by lowercased
 * option name in a static cache, so instances for the same class share one map. Lookups lowercase
 * the requested name to match those keys.
 */
package beldetia.sss.search.options.discovery;

import beldetia.sss.search.SearchOptions;
import beldetia.sss.search.options.annotations.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchOptionDiscoverer {

    /**
     * The cache is a plain HashMap, and every read and write of it happens inside the
     * constructor's synchronized block.
     */
    private static final Map<Class<? extends SearchOptions>, Map<String, SearchOptionDescription>> OPTION_DESCRIPTIONS_MAP_CACHE = new HashMap<>();

    private final Map<String, SearchOptionDescription> optionDescriptionsByOptionName;

    public SearchOptionDiscoverer(SearchOptions searchOptions) {
        @SuppressWarnings({"unchecked", "RedundantCast"})
        Class<? extends SearchOptions> searchOptionsClass = (Class<? extends SearchOptions>) searchOptions.getClass();
        synchronized (OPTION_DESCRIPTIONS_MAP_CACHE) {
            Map<String, SearchOptionDescription> cachedDescriptions = OPTION_DESCRIPTIONS_MAP_CACHE.get(searchOptionsClass);
            if (cachedDescriptions == null) {
                Map<String, SearchOptionDescription> searchOptionsDescriptorsByName = new HashMap<>();
                try {
                    Collection<SearchOptionDescription> allDescriptions = SearchOptionDescriptionCollector.getOptionDescriptions(searchOptionsClass);
                    for (SearchOptionDescription descriptions : allDescriptions) {
                        // Names that match after lowercasing collide, and the later description
                        // wins, so on a clash a superclass field's option replaces a subclass one,
                        // since subclass fields are collected first.
                        searchOptionsDescriptorsByName.put(descriptions.getOptionAnnotation().name().toLowerCase(), descriptions);
                    }
                    optionDescriptionsByOptionName = searchOptionsDescriptorsByName;
                    OPTION_DESCRIPTIONS_MAP_CACHE.put(searchOptionsClass, searchOptionsDescriptorsByName);
                } catch (Exception e) {
                    // Failures from the collector, including the wrapped reflection errors, reach
                    // the caller as IllegalArgumentException, and nothing is cached for the class.
                    throw new IllegalArgumentException(e);
                }
            } else {
                optionDescriptionsByOptionName = cachedDescriptions;
            }
        }
    }

    public SearchOptionDescription getSearchOptionDescriptionByOptionName(String name) {
        // Returns null for an unknown name, which callers must check.
        return optionDescriptionsByOptionName.get(name.toLowerCase());
    }

    public Collection<Option> getAllOptions() {
        List<Option> resultBuilder = new ArrayList<>();
        // The order follows HashMap iteration, not field declaration order.
        for (SearchOptionDescription searchOptionDescription : optionDescriptionsByOptionName.values()) {
            resultBuilder.add(searchOptionDescription.getOptionAnnotation());
        }
        return Collections.unmodifiableList(resultBuilder);
    }
}
