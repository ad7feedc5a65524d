/*
 * Translates an array of uid strings into the list positions of the elements that carry them,
 * reading each element's uid through the subclass's getProperty hook.
 */
package com.beldetia.webservices.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

abstract class UIdToIndexMapper<T> {
  private static final String UID_PROPERTY_NAME = "uid";

  private Map<String, Integer> createPropertyToIndexLookUp(List<T> elements) {
    return IntStream.range(0, elements.size())
        .boxed()
        .map(index -> new UIdWithIndex(getProperty(elements.get(index), UID_PROPERTY_NAME), index))
        .filter(uidWithIndex -> uidWithIndex.uid() != null)
        .collect(Collectors.toMap(UIdWithIndex::uid, UIdWithIndex::index));
  }

  public final int[] mapUIdsToIndices(List<T> elements, String[] uIds) {
    Objects.requireNonNull(elements);
    Objects.requireNonNull(uIds);
    Map<String, Integer> propertyToIndexLookUp = createPropertyToIndexLookUp(elements);
    // The output keeps the order of uIds, so uIds ["b","a"] over elements with uids a and b gives
    // [1,0].
    return Arrays.stream(uIds)
        .mapToInt(
            uId -> {
              Integer index = propertyToIndexLookUp.get(uId);
              if (index == null) {
                throw new IllegalArgumentException("Index not found for UId: " + uId);
              }
              return index;
            })
        .toArray();
  }

  protected abstract String getProperty(T t, String propertyName);
}
