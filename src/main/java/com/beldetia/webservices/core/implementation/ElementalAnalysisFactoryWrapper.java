/*
 * Turns the static ElementalAnalysisFactory calls into instance methods, so both elemental
 * analysis services take them as a constructor argument. One overload analyzes the whole molecule;
 * the other passes a set of indexes.
 */
package com.beldetia.webservices.core.implementation;

import beldetia.struc.Molecule;

import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.calculations.elemanal.factory.ElementalAnalysisFactory;

import java.util.Set;

public class ElementalAnalysisFactoryWrapper {

    public ElementalAnalysis createAnalyzerFor(Molecule mol, boolean ignorePseudoLabels) {
        return ElementalAnalysisFactory.createAnalysis(mol, ignorePseudoLabels);
    }

    public ElementalAnalysis createAnalyzerFor(Molecule mol, Set<Integer> indexes, boolean ignorePseudoLabels) {
        return ElementalAnalysisFactory.createAnalysis(mol, indexes, ignorePseudoLabels);
    }
}
