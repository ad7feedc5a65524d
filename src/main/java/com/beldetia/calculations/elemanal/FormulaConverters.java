/*
 * Builds functions that turn parsed formula atoms into periodic-table objects. An atom with a mass
 * number is resolved by symbol to its atomic number and looked up as an isotope with that mass
 * number and charge; otherwise the element is looked up by symbol and charge. The second function
 * wraps that result in an ElementalAnalysisAtom with no radical.
 */
package com.beldetia.calculations.elemanal;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.ElementalAnalysisAtom;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;

import java.util.function.Function;

public class FormulaConverters {

    public static Function<FormulaAtom, ChemicalElement> formulaAtomToElement(PeriodicTable periodicTable) {
        return (FormulaAtom atom) -> //noinspection OptionalGetWithoutIsPresent
                atom.massNumber().isPresent()
                ? periodicTable.getIsotope(periodicTable.findAtomicNumber(atom.symbol()), atom.massNumber().get(), atom.charge())
                : periodicTable.getElement(atom.symbol(), atom.charge());
    }

    public static Function<FormulaAtom, ElementalAnalysisAtom> formulaAtomToAtom(PeriodicTable periodicTable) {
        return formulaAtomToElement(periodicTable).andThen(ElementalAnalysisAtom::new);
    }

}
