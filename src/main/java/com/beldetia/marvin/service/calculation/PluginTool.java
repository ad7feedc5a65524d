/*
 * Static helpers that turn the index range from 0 to count minus one into lists.
 */
package com.beldetia.marvin.service.calculation;

import beldetia.struc.Molecule;

import com.beldetia.marvin.service.util.uid.AtomUIdToIndexMapper;

import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class PluginTool {

    /**
     * Builds one entry per atom index, taking its id from AtomUIdToIndexMapper.idxToUId and its
     * value from the function, then drops entries whose value is NaN. For count 3 with values 1.0,
     * NaN and 2.5, the list has two entries, for indexes 0 and 2.
     */
    public static List<DoubleAtomEntry> toAtomEntryListSkippingNaNValues(
            final Molecule mol,
            final int count,
            final Function<Integer, Double> valueByIndexFunction) {

        return IntStream.range(0, count)
                .mapToObj(i -> new DoubleAtomEntry(new AtomUIdToIndexMapper().idxToUId(mol, i), valueByIndexFunction.apply(i)))
                .filter(e -> !e.getValue().isNaN())
                .collect(Collectors.toList());
    }

    public static <T> List<T> forEachIndexMapToList(final int count, IntFunction<T> mapper) {
        return IntStream.range(0, count)
                .mapToObj(mapper)
                .collect(Collectors.toList());
    }
}
