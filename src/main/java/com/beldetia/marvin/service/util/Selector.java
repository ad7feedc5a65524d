/*
 * Maps string keys to values and, given a comma-separated string of keys, passes the matching
 * values to a consumer. The builder collects options and flags, and build() copies the options
 * into an insertion-ordered map whose keys are lower-cased when case is ignored.
 * forEachCommaSeparated splits the input, then doSelectFrom either feeds every value or looks up
 * each token. Unknown tokens go to the orThrow function, or are skipped when none was given.
 */
package com.beldetia.marvin.service.util;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Comma separated string selector.
 * Pass a comma separated string to the selector with {@code forEachCommaSeparated}, and perform an operation on the selected tokens.
 * <p>
 *
 * @param <T> the type of the selectables
 */
public class Selector<T> {

    /**
     * Trims each token and drops empty ones, so " a, ,b " yields the tokens a and b.
     */
    private static final Splitter splitter = Splitter.on(",").trimResults().omitEmptyStrings();

    private final boolean isDistinct;
    private final boolean isIgnoreCase;
    private final boolean isEmptySelectsAll;
    private final Function<String, ? extends RuntimeException> exceptionFunction;
    /**
     * Insertion order is kept for the select-all case; a repeated key keeps its first position but
     * takes the last value put.
     */
    private final Map<String, T> entries;

    private Selector(boolean isDistinct, boolean isIgnoreCase, boolean isEmptySelectsAll, Function<String, ? extends RuntimeException> exceptionFunction, List<Map.Entry<String, T>> entries) {
        this.isDistinct = isDistinct;
        this.isIgnoreCase = isIgnoreCase;
        this.isEmptySelectsAll = isEmptySelectsAll;
        this.exceptionFunction = exceptionFunction;
        this.entries = new LinkedHashMap<>();
        for (Map.Entry<String, T> entry : entries) {
            this.entries.put(handleCase(entry.getKey()), entry.getValue());
        }
    }

    /**
     * Selects some of the items by keys from the {@code commaSeparated} string, and applies the {@code consumer} operation to them.
     * Checks distinctness, and handles ignoreCase flags.
     *
     * @param commaSeparated comma separated string representing the keys of the selected items
     * @param consumer       operation to apply to each selected item
     */
    public void forEachCommaSeparated(String commaSeparated, Consumer<T> consumer) {
        // A null input is treated like an empty one, so with emptySelectsAll it selects every
        // option.
        var commaSeparatedTrimmed = commaSeparated == null ? List.<String>of() : splitter.splitToList(commaSeparated);

        doSelectFrom(commaSeparatedTrimmed, consumer);
    }

    private void doSelectFrom(Collection<String> selectThese, Consumer<T> consumer) {
        if (isEmptySelectsAll && selectThese.isEmpty()) {
            entries.values().forEach(consumer);
        } else {
            // Without distinct, a repeated token calls the consumer once per occurrence.
            for (String string : isDistinct ? distinct(selectThese) : selectThese) {
                // The token is case-handled the same way as the stored keys, so with ignoreCase
                // "A" matches an option added as "a".
                T selectedOrNull = entries.get(handleCase(string));
                if (selectedOrNull != null) {
                    consumer.accept(selectedOrNull);
                } else {
                    handleMissing(string);
                }
            }
        }
    }

    private String handleCase(String obj) {
        return isIgnoreCase ? obj.toLowerCase() : obj;
    }

    private void handleMissing(String string) {
        // Without an exception function, unknown tokens are skipped without notice.
        if (exceptionFunction != null) {
            throw exceptionFunction.apply(string);
        }
    }

    /**
     * Stream distinct keeps the first occurrence of each token in input order.
     */
    private static <T> List<T> distinct(Collection<T> collection) {
        return collection.stream().distinct().collect(Collectors.toList());
    }

    public static <T> SelectorBuilder<T> builder() {
        return new SelectorBuilder<>();
    }

    public static final class SelectorBuilder<T> {
        private boolean isDistinct = false;
        private boolean isIgnoreCase = false;
        private boolean isEmptySelectsAll = false;
        /**
         * Null means unknown keys are ignored rather than rejected.
         */
        private Function<String, ? extends RuntimeException> exceptionFunction = null;
        private final List<Map.Entry<String, T>> entries = new ArrayList<>();

        public SelectorBuilder<T> distinct() {
            this.isDistinct = true;
            return this;
        }

        public SelectorBuilder<T> ignoreCase() {
            this.isIgnoreCase = true;
            return this;
        }

        public SelectorBuilder<T> emptySelectsAll() {
            this.isEmptySelectsAll = true;
            return this;
        }

        public SelectorBuilder<T> orThrow(Function<String, ? extends RuntimeException> exceptionFunction) {
            this.exceptionFunction = exceptionFunction;
            return this;
        }

        /**
         * Options keep the order they are added; the map is only built in build().
         */
        public SelectorBuilder<T> option(String key, T value) {
            entries.add(Map.entry(key, value));
            return this;
        }

        public Selector<T> build() {
            return new Selector<>(isDistinct, isIgnoreCase, isEmptySelectsAll, exceptionFunction, entries);
        }
    }
}
