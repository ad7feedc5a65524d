/*
 * Defines a fixed catalogue of analysis-box terms. Each term pairs a display title with an
 * expression string, a formatter and a flag passed as true. The class hands out copies of the full
 * list and of a three-term default subset. getTermByTitle looks up a catalogue term by its exact
 * title. rewriteTerms normalises a caller's list in place by trimmed title, swapping in canonical
 * titles and expressions and dropping an entry titled CAS#:. getAsString runs that rewrite on the
 * list it receives, so the caller's list changes, and then concatenates each term's string form.
 */
package beldetia.marvin.sketch.swing.modules.analysisbox;

import beldetia.struc.graphics.analysis.DefaultFormatter;
import beldetia.struc.graphics.analysis.DoubleFormatter;
import beldetia.struc.graphics.analysis.FormulaFormatter;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

import java.util.ArrayList;
import java.util.List;

public class TermSource {

    /**
     * Immutable lists built in the static block; the public getters hand out ArrayList copies, so
     * callers cannot alter these shared lists.
     */
    private static final List<MAnalysisBoxTerm> DEFAULTS;
    private static final List<MAnalysisBoxTerm> ALL;

    /**
     * Titles carry a trailing space, so lookups by exact title must include it, while rewriteTerms
     * compares input titles in trimmed form.
     */
    static final MAnalysisBoxTerm NAME = new MAnalysisBoxTerm("Name: ",
            "molFormat(\"name:ascii\")", new DefaultFormatter(), true);
    static final MAnalysisBoxTerm TRADITIONAL_NAME = new MAnalysisBoxTerm("Traditional name: ",
            "molFormat(\"name:t,ascii\")", new DefaultFormatter(), true);
    static final MAnalysisBoxTerm MOLECULAR_WEIGHT = new MAnalysisBoxTerm("Molecular weight: ",
            "mass(\"formulafrompseudo:true\")", new DoubleFormatter(2), true);
    static final MAnalysisBoxTerm ISOTOPE_FORMULA = new MAnalysisBoxTerm("Formula: ",
            "isotopeFormula(\"formulafrompseudo:true\")", new FormulaFormatter(), true);
    static final MAnalysisBoxTerm ISOTOPE_FORMULA_WITH_CHARGE = new MAnalysisBoxTerm("Formula with charge: ",
            "isotopeFormalChargeFormula(\"formulafrompseudo:true\")", new FormulaFormatter(), true);
    static final MAnalysisBoxTerm EXACT_MASS = new MAnalysisBoxTerm("Exact mass: ",
            "exactMass(\"formulafrompseudo:true\")", new DoubleFormatter(2), true);
    static final MAnalysisBoxTerm DOT_DISCONNECTED_ISOTOPE_FORMULA = new MAnalysisBoxTerm("Dot-disconnected formula: ",
            "dotDisconnectedIsotopeFormula(\"formulafrompseudo:true\")", new FormulaFormatter(), true);
    static final MAnalysisBoxTerm DOT_DISCONNECTED_ISOTOPE_FORMULA_WITH_CHARGE = new MAnalysisBoxTerm("Dot-disconnected formula with charge: ",
            "dotDisconnectedIsotopeFormalChargeFormula(\"formulafrompseudo:true\")",
            new FormulaFormatter(), true);
    static final MAnalysisBoxTerm ISOTOPE_COMPOSITION = new MAnalysisBoxTerm("Isotope composition: ",
            "isotopeComposition(\"formulafrompseudo:true\")", new DefaultFormatter(), true);
    static final MAnalysisBoxTerm ISOTOPE_DISTRIBUTION = new MAnalysisBoxTerm("m/z distribution: ",
            "massSpectrum(\"formulafrompseudo:true\")", new DefaultFormatter(), true);

    static {
        // Static initialisers run in textual order, so the constants above are already assigned
        // here and no list element is null; List.of would reject a null with a
        // NullPointerException.
        ALL = List.of(NAME, TRADITIONAL_NAME, MOLECULAR_WEIGHT, EXACT_MASS,
                ISOTOPE_FORMULA, ISOTOPE_FORMULA_WITH_CHARGE,
                DOT_DISCONNECTED_ISOTOPE_FORMULA,
                DOT_DISCONNECTED_ISOTOPE_FORMULA_WITH_CHARGE,
                ISOTOPE_COMPOSITION, ISOTOPE_DISTRIBUTION);
        // Reuses the same instances as ALL: name, molecular weight and formula.
        DEFAULTS = List.of(NAME, MOLECULAR_WEIGHT, ISOTOPE_FORMULA);
    }

    /**
     * Not instantiable; every member is static.
     */
    private TermSource() {
        //NOP
    }

    /**
     * Returns a fresh mutable copy in catalogue order, so it can be passed to rewriteTerms, whose
     * set and remove calls would throw UnsupportedOperationException on the List.of original.
     */
    public static List<MAnalysisBoxTerm> getAll() {
        return new ArrayList<>(ALL);
    }

    /**
     * Returns the default term list.
     * @return The default terms as new instance of {@link ArrayList}.
     */
    public static List<MAnalysisBoxTerm> getDefaults() {
        return new ArrayList<>(DEFAULTS);
    }

    /**
     * Matches exactly and case-sensitively against the untrimmed titles, so "Name: " returns the
     * shared NAME instance itself while "Name:" throws IllegalArgumentException.
     */
    static MAnalysisBoxTerm getTermByTitle(String title) {
        for (MAnalysisBoxTerm t : ALL) {
            if (t.getTitle().equals(title)) {
                return t;
            }
        }
        throw new IllegalArgumentException("Not supported term: " + title);
    }

    /**
     * The list must be mutable because rewriteTerms replaces and may remove entries; terms are
     * appended with no separator, so any spacing comes from each term's toString.
     */
    public static String getAsString(List<MAnalysisBoxTerm> terms) {
        //rewrite the titles and terms
        rewriteTerms(terms);
        StringBuilder sb = new StringBuilder();
        for (MAnalysisBoxTerm t : terms) {
            sb.append(t.toString());
        }
        return sb.toString();
    }

    /**
     * Set the list items to title and term to default values.
     *
     * Example:
     * Formula -> isotopeFormula("formulafrompseudo:true")
     *
     * @param params The params to rewrite
     */
    @SuppressWarnings("checkstyle:MethodLength")
    static void rewriteTerms(List<MAnalysisBoxTerm> params) {
        // idx tracks the position for set, which is allowed during the for-each because replacing
        // an ArrayList element is not a structural change; removal is deferred for that reason.
        int idx = 0;
        int casIdx = -1;
        for (MAnalysisBoxTerm term : params) {
            // Trimming lets titles with or without the trailing space match, e.g. both "Formula: "
            // and "Formula:"; a null title throws NullPointerException, and unmatched titles stay
            // unchanged.
            String title = term.getTitle().trim();
            if ("Name:".equals(title)) {
                // Name entries keep their own expression, formatter and flag and only receive the
                // canonical title.
                params.set(idx, copyTermExceptTitle(NAME.getTitle(), term));
            } else if ("Traditional name:".equals(title)) {
                params.set(idx, copyTermExceptTitle(TRADITIONAL_NAME.getTitle(), term));
            } else if ("Mass:".equals(title) || "Molecular weight:".equals(title)) {
                // Title and expression come from the catalogue constant while formatter and
                // isNameShown come from the input, so an entry titled Mass: becomes "Molecular
                // weight: " with that constant's expression.
                params.set(idx, createTermExceptTitleAndTerm(MOLECULAR_WEIGHT, term));
            } else if ("Formula:".equals(title)) {
                params.set(idx, createTermExceptTitleAndTerm(ISOTOPE_FORMULA, term));
            } else if ("Formula with charge:".equals(title)) {
                params.set(idx, createTermExceptTitleAndTerm(ISOTOPE_FORMULA_WITH_CHARGE, term));
            } else if ("Exact mass:".equals(title) || "Exact molecular weight:".equals(title)) {
                params.set(idx, createTermExceptTitleAndTerm(EXACT_MASS, term));
            } else if ("Dot-disconnected formula:".equals(title)) {
                params.set(idx, createTermExceptTitleAndTerm(DOT_DISCONNECTED_ISOTOPE_FORMULA, term));
            } else if ("Dot-disconnected formula with charge:".equals(title)) {
                params.set(idx, createTermExceptTitleAndTerm(DOT_DISCONNECTED_ISOTOPE_FORMULA_WITH_CHARGE, term));
            } else if ("Isotope composition:".equals(title)) {
                params.set(idx, createTermExceptTitleAndTerm(ISOTOPE_COMPOSITION, term));
            } else if ("m/z distribution:".equals(title)) {
                params.set(idx, createTermExceptTitleAndTerm(ISOTOPE_DISTRIBUTION, term));
            } else if ("CAS#:".equals(title)) {
                // Only an index is stored; with several CAS#: entries the last one's index wins
                // and only that entry is removed.
                casIdx = idx;
            }
            idx++;
        }
        if (casIdx != -1) {
            // Removing inside the for-each would make the ArrayList iterator throw
            // ConcurrentModificationException, so the removal happens after the loop.
            params.remove(casIdx);
        }
    }

    /**
     * Used only for the two name terms, whose expressions are kept from the input.
     */
    private static MAnalysisBoxTerm copyTermExceptTitle(String title, MAnalysisBoxTerm t) {
        return new MAnalysisBoxTerm(title, t.getTerm(), t.getFormatter(), t.isNameShown());
    }

    /**
     * Builds a new term instead of changing either argument, so the shared constants stay as they
     * are.
     */
    private static MAnalysisBoxTerm createTermExceptTitleAndTerm(MAnalysisBoxTerm defaultTerm,
                                                                 MAnalysisBoxTerm propertyTerm) {
        return new MAnalysisBoxTerm(defaultTerm.getTitle(), defaultTerm.getTerm(),
                propertyTerm.getFormatter(), propertyTerm.isNameShown());

    }
}
