/*
 * Read-only multiset whose multiplicities are BigDecimal values and may be fractional. Instances
 * come only from Builder, which sums the coefficients of repeated elements in a LinkedHashMap
 * (insertion order) or a TreeMap (comparator order) and then freezes the result as an unmodifiable
 * LinkedHashSet of entries in that same order. transform and sort never change this instance; they
 * feed its entries through a fresh builder, so elements that end up equal are merged. Both add
 * methods throw.
 */
package com.beldetia.calculations.elemanal;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ImmutableRealMultiset<T> implements RealMultiset<T> {

    /**
     * One shared instance with no entries; empty() hands it out under any type parameter, which
     * the unchecked cast allows because it holds no element.
     */
    @SuppressWarnings("rawtypes")
    private static final ImmutableRealMultiset EMPTY = new ImmutableRealMultiset(Set.of());

    /**
     * Holds one entry per distinct element, because the builder keys its map on the element.
     */
    final Set<RealMultiset.Entry<T>> entries;

    private ImmutableRealMultiset(Set<RealMultiset.Entry<T>> entries) {
        this.entries = entries;
    }

    public void add(T element) {
        throw new UnsupportedOperationException("add");
    }

    public void add(T element, BigDecimal multiplier) {
        throw new UnsupportedOperationException("add");
    }

    @Override
    public BigDecimal multiplicity(T element) {
        // Linear scan over entries using element equality; an element that is absent gives zero,
        // not null.
        Optional<RealMultiset.Entry<T>> entry = entries.stream().filter(e -> e.element().equals(element)).findFirst();
        return entry.isPresent() ? entry.get().multiplicity() : BigDecimal.ZERO;
    }

    public BigDecimal size() {
        // Sums all multiplicities starting from zero, so an empty multiset has size 0 and entries
        // 2 and 0.5 give 2.5.
        return entries.stream().map(RealMultiset.Entry::multiplicity).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public Set<RealMultiset.Entry<T>> entries() {
        return entries;
    }

    public <R> RealMultiset<R> transform(Function<T, R> transformer) {
        Builder<R> result = ImmutableRealMultiset.builder();
        // Results of the transformer that are equal are merged by adding their multiplicities,
        // e.g. two atoms mapped to the same element with 1 and 2 become one entry of 3.
        entries.forEach(e -> result.add(transformer.apply(e.element()), e.multiplicity()));
        return result.build();
    }

    public RealMultiset<T> sort(Comparator<T> comparator) {
        // The TreeMap treats elements the comparator ranks as equal as one key, so such elements
        // are merged with their multiplicities summed.
        return builder(comparator).addAll(this).build();
    }

    public String toString() {
        return entries.stream().map(e -> e.multiplicity() + " x " + e.element()).collect(Collectors.joining(", ", "[", "]"));
    }

    public static class Entry<T> implements RealMultiset.Entry<T> {

        private final T element;
        private final BigDecimal multiplicity;

        private Entry(T element, BigDecimal multiplicity) {
            this.element = element;
            this.multiplicity = multiplicity;
        }

        public T element() {
            return element;
        }

        public BigDecimal multiplicity() {
            return multiplicity;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Zero prints nothing and one prints the bare element; otherwise an integer-scaled
            // value is appended directly, as C with 2 gives "C2", while any positive scale is
            // bracketed, so 2.5 gives "C(2.5)" and even 2.0 gives "C(2.0)".
            if (multiplicity.compareTo(BigDecimal.ZERO) == 0) return sb.toString();
            sb.append(element.toString());
            if (multiplicity.compareTo(BigDecimal.ONE) == 0) return sb.toString();
            sb.append(multiplicity.scale() <= 0 ? multiplicity.toString() : "(" + multiplicity + ")");
            return sb.toString();
        }

    }

    @SuppressWarnings("unchecked")
    public static <T> ImmutableRealMultiset<T> empty() {
        return EMPTY;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>(new LinkedHashMap<>());
    }

    public static <T> Builder<T> builder(Comparator<T> comparator) {
        return new Builder<>(new TreeMap<>(comparator));
    }

    public static class Builder<T> {

        private final Map<T, BigDecimal> map;

        private Builder(Map<T, BigDecimal> map) {
            this.map = map;
        }

        public Builder<T> add(T element, BigDecimal coefficient) {
            // Adding an element already present sums the coefficients, e.g. adding H with 1 then
            // with 2 leaves H at 3.
            map.merge(element, coefficient, BigDecimal::add);
            return this;
        }

        public Builder<T> add(T element) {
            add(element, BigDecimal.ONE);
            return this;
        }

        public Builder<T> addAll(RealMultiset<T> collection) {
            collection.entries().forEach(entry -> add(entry.element(), entry.multiplicity()));
            return this;
        }

        public Builder<T> addAll(RealMultiset<T> group, BigDecimal groupMultiplier) {
            // Each product is rounded to DECIMAL64 (16 significant digits) before merging, e.g. an
            // entry of 2 in a group with multiplier 3 adds 6.
            group.entries().forEach(entry -> add(entry.element(), entry.multiplicity().multiply(groupMultiplier, MathContext.DECIMAL64)));
            return this;
        }

        public RealMultiset<T> build() {
            // Entries are copied into new Entry objects, so adding to this builder afterwards does
            // not alter a multiset it already built.
            Set<Entry<T>> linkedSet = map.entrySet().stream().map(e -> new Entry<T>(e.getKey(), e.getValue())).collect(Collectors.toCollection(LinkedHashSet::new));
            return new ImmutableRealMultiset<>(Collections.unmodifiableSet(linkedSet));
        }

    }

}
