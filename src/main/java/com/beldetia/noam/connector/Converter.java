package com.beldetia.noam.connector;

/**
 * Creates a new {@link U} object out of {@link T} object. Similar to Function, only simpler to be able to call
 * convert() methods from this package.
 *
 * @param <T>,  convert from
 * @param <U>,  convert to
 */
@FunctionalInterface
public interface Converter<T, U> {

    /**
     * @param other object to be converted from
     * @return the converted object
     */
    U convert(T other);
}
