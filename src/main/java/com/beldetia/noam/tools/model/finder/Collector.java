/*
 * Supplies an ordered stream of containers for a finder to search one by one.
 */
package com.beldetia.noam.tools.model.finder;

import java.util.stream.Stream;

interface Collector<T> {
    Stream<T> getStream();
}
