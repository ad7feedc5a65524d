/*
 * Flags every atom for which MolAtom.isQuery returns true, reusing the AtomChecker flow unchanged.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Examines if the molecule contains query atoms
 */
@CheckerInfo(
        name = "Query Atom Checker",
        localMenuName = "Query Atom",
        description = "Detects generic atoms or atoms having query features",
        noErrorMessage = "No query atom found",
        oneErrorMessage = "query atom found",
        moreErrorMessage = "query atoms found",
        actionStringToken = "queryatom",
        helpText = "Checker detects generic atoms or atoms having query features"
)
@PublicApi
public class QueryAtomChecker extends AtomChecker {
    public QueryAtomChecker() {
        super(StructureCheckerErrorType.QUERY_ATOM);
    }


    @Override
    protected boolean check(Molecule molecule, MolAtom atom) {
        // The whole decision rests on the atom's own query flag; neither the molecule nor
        // neighbouring atoms are consulted.
        return atom.isQuery();
    }
}
