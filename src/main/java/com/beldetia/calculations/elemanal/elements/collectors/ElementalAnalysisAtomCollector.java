/*
 * Base contract for accumulating over atom–multiplier pairs. Because it extends BiConsumer, a
 * collector can be passed straight to Map.forEach, and result() then reads the total.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ElementalAnalysisAtom;

import java.math.BigDecimal;
import java.util.function.BiConsumer;

public interface ElementalAnalysisAtomCollector<T> extends BiConsumer<ElementalAnalysisAtom, BigDecimal> {


	@Override
	void accept(ElementalAnalysisAtom atom, BigDecimal multiplier);


	T result();


}
