package com.beldetia.noam.connector;

/**
 * The receiverTo has to implement the correct inPlace operation and cannot copy the other to update itself.
 *
 * @param <T> the type of the input
 * @param <U> the type of the output
 * @see Converter
 */
public interface InPlaceConverter<T, U> extends Converter<T, U> {

    /**
     * Updates receiverTo object with information from the receiverFrom with an in-place process.
     *
     * @param receiverFrom object to be converted from
     * @param receiverTo   object to be converted to
     */
    void convert(T receiverFrom, U receiverTo);

}
