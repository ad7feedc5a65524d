/*
 * Strips named query properties from the atoms reported by an atom-query-property checker result,
 * which carries both the atoms and the property names. Any other result type is left untouched and
 * reported as not fixed.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.AtomQueryPropertyCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * Removes atom query property.
 */
@Fixes(StructureCheckerErrorType.ATOM_QUERY_PROPERTY)
@FixerInfo(
        name = "Remove Atom Query Property",
        description = "Removes atom query property.",
        actionStringToken = "removeatomqueryproperty",
        priority = 25
)
@PublicApi
public class RemoveAtomQueryPropertyFixer extends AbstractStructureFixer {

    /**
     * Clears each listed property by setting its value to null. When the names include "SMARTS",
     * the atom's query string is also set to null, in addition to that property entry.
     */
    private void fix(List<MolAtom> atoms, List<String> properties) {
        for (MolAtom atom : atoms) {
            for (int i = 0; i < properties.size(); i++) {
                atom.setQProp(properties.get(i), null);
            }
            if (properties.contains("SMARTS")) {
                atom.setQueryString(null);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException If the {@code result} argument is {@code null}.
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        if (result instanceof AtomQueryPropertyCheckerResult) {
            AtomQueryPropertyCheckerResult queryResult = (AtomQueryPropertyCheckerResult) result;
            fix(queryResult.getAtoms(), queryResult.getProperties());
            return true;
        }
        return false;
    }
}
