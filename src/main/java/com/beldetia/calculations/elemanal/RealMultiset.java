/*
 * Contract for a multiset whose multiplicities are BigDecimal, so counts may be fractional.
 * entries exposes each distinct element with its multiplicity, size gives the total, and transform
 * and sort return new multisets; ImmutableRealMultiset throws from both add methods.
 */
package com.beldetia.calculations.elemanal;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Set;
import java.util.function.Function;

public interface RealMultiset<T> {

    default boolean isEmpty() {
        return entries().isEmpty();
    }

    void add(T element);

    void add(T element, BigDecimal multiplier);

    BigDecimal multiplicity(T element);

    Set<Entry<T>> entries();

    BigDecimal size();

    <R> RealMultiset<R> transform(Function<T, R> transformer);

    RealMultiset<T> sort(Comparator<T> comparator);

    interface Entry<T> {

        T element();

        BigDecimal multiplicity();

    }

}
