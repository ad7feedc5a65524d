package com.beldetia.marvin.service.util.uid;

import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Abstract base class for molecule structures that can map between indexes and their UIDs.
 *
 * @param <T> type of items that are mapped.
 */
abstract class UIdToIndexMapper<T> {

	private static final String UID_PROPERTY_NAME = "uid";

	/**
	 * Converts a family-local idx to a globally unique uid
	 * @param mol mol
	 * @param idx located index
	 * @return uid of the indexed family member
	 */
	public String idxToUId(Molecule mol, int idx) {
		// An idx outside the child array throws ArrayIndexOutOfBoundsException.
		return getUId(getChildrenFromMol(mol)[idx]);
	}

	/**
	 * Creates a lookup from the generic element properties to their associated indices.
	 * @param elements to look up from
	 * @return Map of uid to index
	 */
	private Map<String, Integer> createPropertyToIndexLookUp(List<T> elements) {
		// Elements without a uid are left out. Two elements with the same uid make toMap throw
		// IllegalStateException.
		return IntStream.range(0, elements.size())
				.boxed()
				.map(index -> new UIdWithIndex(getUId(elements.get(index)), index))
				.filter(uidWithIndex -> uidWithIndex.uid() != null)
				.collect(Collectors.toMap(k -> k.uid(), v -> v.index()));
	}

	/**
	 * Maps the given UIds to the indices of the elements carrying them.
	 * @param elements elements to look up from
	 * @param uIds UIds to map
	 * @return indices in the order of the given UIds
	 * @throws IllegalArgumentException if a UId is not found among the elements
	 */
	public final int[] mapUIdsToIndices(List<T> elements, String[] uIds) {
		Objects.requireNonNull(elements);
		Objects.requireNonNull(uIds);

		Map<String, Integer> propertyToIndexLookUp = createPropertyToIndexLookUp(elements);

		// Output follows the order of uIds, and repeated UIds give repeated indices.
		return Arrays.stream(uIds)
				.mapToInt(
						uId -> Optional.ofNullable(propertyToIndexLookUp.get(uId))
								.orElseThrow(() -> new IllegalArgumentException("Index not found for UId: " + uId))
				)
				.toArray();
	}

	/**
	 *
	 * @return uid or null if not present
	 */
	private String getUId(T source) {
		Objects.requireNonNull(source);
		return getProperty (source, UID_PROPERTY_NAME);
	}

	/**
	 * Reads a property of the given item.
	 * @param source item to read from
	 * @param key property name
	 * @return String or null if not present
	 */
	protected abstract String getProperty(T source, String key);

	/**
	 * Retrieves items using the specific implementation.
	 * @param mol molecule to read from
	 * @return Results as an array
	 */
	protected abstract T[] getChildrenFromMol(Molecule mol);
}
