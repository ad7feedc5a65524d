/*
 * Decides whether a query has features not supported by generic tautomer substructure search: any
 * bond query string, any atom query string, or an atom query property "u" or "X" with a value
 * other than -1. The answer is computed on the first call and cached, and a sticky flag records
 * whether any caller asked on behalf of a target.
 */
package beldetia.sss.search;

import beldetia.struc.MolAtom;

import com.beldetia.search.model.ChemicalStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

class QueryCheckerInGenericTautomerSSS {
    private final ChemicalStructure query;
    private Boolean isUnsupported;
    private boolean usedForTarget;

    private static final List<String> UNSUPPORTED_MOLATOM_PROPERTY_NAMES_WITH_GENERIC_TAUTOMER = new ArrayList<String>(
            Arrays.asList(
                    "u",
                    "X"
            )
    );

    /**
     * Each predicate flags one unsupported atom feature; an atom is rejected if any of them
     * matches.
     */
    private static final List<Predicate<MolAtom>> UNSUPPORTED_MOLATOM_FEATURES_WITH_GENERIC_TAUTOMER = new ArrayList<>(
            Arrays.asList(
                    atom -> atom.getQueryString() != null,
                    atom -> UNSUPPORTED_MOLATOM_PROPERTY_NAMES_WITH_GENERIC_TAUTOMER.stream().anyMatch(unsupportedPropertyName -> atom.getQPropAsInt(unsupportedPropertyName) != -1)
            )
    );

    QueryCheckerInGenericTautomerSSS(ChemicalStructure query) {
        this.query = query;
        usedForTarget = false;
    }

    public boolean isUnsupported(boolean askedByTarget) {

        // Computed once from the query as it is at that call, so later edits to the query are not
        // seen.
        if (isUnsupported == null) {
            isUnsupported = areThereAnyUnsupportedBondForGenericTautomerSSS()
                    || areThereAnyUnsupportedAtomForGenericTautomerSSS();
        }

        // Once a target-side call sets the flag it stays set until setNotUsedForTarget.
        usedForTarget = usedForTarget || askedByTarget;
        return isUnsupported;
    }

    private boolean areThereAnyUnsupportedBondForGenericTautomerSSS() {
        return query.asMolecule().bonds().stream().anyMatch(bond -> bond.getQuerystr() != null);
    }

    private boolean areThereAnyUnsupportedAtomForGenericTautomerSSS() {
        return query.asMolecule().atoms().stream().anyMatch(
                a -> UNSUPPORTED_MOLATOM_FEATURES_WITH_GENERIC_TAUTOMER.stream().anyMatch(p -> p.test(a))
        );
    }

    public boolean isUsedForTarget() {
        return usedForTarget;
    }

    public void setNotUsedForTarget() {
        this.usedForTarget = false;
    }
}
