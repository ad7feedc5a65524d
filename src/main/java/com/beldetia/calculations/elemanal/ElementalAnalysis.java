package com.beldetia.calculations.elemanal;

import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.common.annotations.PublicApi;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Provides methods for getting elemental atom counts and segmented elemental formulas of molecules.
 */
@PublicApi
public interface ElementalAnalysis {

    /**
     * Return the number of atoms in the molecule.
     *
     * @return the number of atoms
     */
    BigDecimal atomCount();

    /**
     * Return the number of atoms with the given atomic number in the molecule.
     *
     * @param z the atomic number of the atom type
     * @return the number of atoms with atomic number {@code z}
     */
    BigDecimal atomCount(int z);

    /**
     * Return the number of atoms with the given atomic number and mass number in the molecule.
     *
     * @param z the atomic number of the atom type
     * @param m the mass number of the atom type
     * @return the number of atoms with atomic number {@code z} and mass number {@code m}
     */
    BigDecimal atomCount(int z, int m);

    /**
     * Return the molar mass of the molecule.
     *
     * @return molar mass in g/mol
     */
    BigDecimal mass();

    /**
     * Return the exact mass of the molecule.
     *
     * @return exact mass in Da
     */
    BigDecimal exactMass();

    /**
     * Return the nominal mass of the molecule.
     *
     * @return nominal mass in Da
     */
    BigDecimal nominalMass();

    /**
     * Return the formula of this molecule as a String with default generation rules.
     *
     * @return molecular formula
     */
    String formula();

    /**
     * Return the formula of this molecule as a String with given generation rules.
     *
     * @param rules formula generation rules
     * @return molecular formula
     * @see FormulaGenerationRule
     */
    String formula(Set<FormulaGenerationRule> rules);

    /**
     * Return the formula of this molecule as a String with given generation rules.
     *
     * @param rules formula generation rules
     * @return molecular formula
     * @see FormulaGenerationRule
     */
    default String formula(FormulaGenerationRule... rules) {
        // An empty array falls back to the default rules because EnumSet.copyOf throws
        // IllegalArgumentException on an empty collection, since it cannot infer the enum type.
        // Duplicate rules collapse into one set entry.
        return (rules.length == 0) ? formula() : formula(EnumSet.copyOf(Arrays.asList(rules)));
    }

    /**
     * Return the formal charge of the molecule.
     *
     * @return formal charge of the molecule
     */
    BigDecimal formalCharge();

    /**
     * Return the sum of radicals of the molecule.
     *
     * @return sum of radicals
     */
    BigDecimal sumOfRadicals();

    /**
     * Return the isotope distribution of this molecule as a Map from isotopic mass to the relative abundance.
     *
     * @return isotope distribution
     */
    Map<BigDecimal, BigDecimal> isotopeDistribution();

    /**
     * Return the mass composition of the molecule as a Map from the elements to the aggregated mass.
     *
     * @return Map from the elements to their aggregated mass
     */
    Map<FormulaAtom, BigDecimal> composition();
}
