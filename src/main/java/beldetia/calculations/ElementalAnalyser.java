/*
 * Gives atom counts, mass, exact mass, formulas and composition strings by forwarding each call
 * unchanged to one ElementalAnalysisCalc held in a field. The wrapper keeps no state of its own.
 * The setMolecule overloads and the queries all reach that same delegate instance, so any link
 * between a molecule that was set and later results is kept there.
 */
package beldetia.calculations;

import beldetia.core.calculations.ElementalAnalysisCalc;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Smolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

@PublicApi
public class ElementalAnalyser {

    /**
     * Created once per analyser and never replaced, so every call on one analyser shares it. It is
     * package-private, so code in the same package can reach it directly.
     */
    ElementalAnalysisCalc elemanal = new ElementalAnalysisCalc();


    /**
     * Deprecated for removal, as is the Smolecule overload of setMolecule. The String and
     * MoleculeGraph overloads are not deprecated.
     */
    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    @Deprecated(forRemoval = true)
    public Smolecule getSmolecule() {
        return elemanal.getSmolecule();
    }

    /**
     * The declared IllegalArgumentException can only come from the delegate, because this method
     * adds no checks of its own.
     */
    public void setMolecule(String s) throws IllegalArgumentException {
        elemanal.setMolecule(s);
    }

    public void setMolecule(MoleculeGraph mg) {
        elemanal.setMolecule(mg);
    }

    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Deprecated(forRemoval = true)
    public void setMolecule(Smolecule mg) {
        elemanal.setMolecule(mg);
    }

    public int atomCount() {
        return elemanal.atomCount();
    }

    /**
     * Filters by atomic number. The two-argument form also filters by isotope mass.
     */
    public int atomCount(int atno) {
        return elemanal.atomCount(atno);
    }

    public int atomCount(int atno, int isomass) {
        return elemanal.atomCount(atno, isomass);
    }

    public double mass() {
        return elemanal.mass();
    }

    public int massPrecision() {
        return elemanal.massPrecision();
    }

    public double exactMass() {
        return elemanal.exactMass();
    }

    public int exactMassPrecision() {
        return elemanal.exactMassPrecision();
    }

    public String formula() {
        return elemanal.formula();
    }

    public String formula(int digits) {
        return elemanal.formula(digits);
    }

    public String isotopeFormula() {
        return elemanal.isotopeFormula();
    }

    /**
     * The useSymbolD flag is passed through unchanged to the delegate.
     */
    public String isotopeFormula(boolean useSymbolD) {
        return elemanal.isotopeFormula(useSymbolD);
    }

    public String dotDisconnectedFormula() {
        return elemanal.dotDisconnectedFormula();
    }

    public String dotDisconnectedIsotopeFormula() {
        return elemanal.dotDisconnectedIsotopeFormula();
    }

    public String dotDisconnectedIsotopeFormula(boolean useSymbolD) {
        return elemanal.dotDisconnectedIsotopeFormula(useSymbolD);
    }

    public String composition(int precision) {
        return elemanal.composition(precision);
    }

    public String isotopeComposition(int precision) {
        return elemanal.isotopeComposition(precision);
    }

    public String isotopeComposition(int precision, boolean useSymbolD) {
        return elemanal.isotopeComposition(precision, useSymbolD);
    }

}
