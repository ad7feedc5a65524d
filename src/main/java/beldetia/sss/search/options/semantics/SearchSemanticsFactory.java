package beldetia.sss.search.options.semantics;

import beldetia.sss.search.MolSearchOptions;
import beldetia.struc.Molecule;

/**
 * Creates the search semantics for a query.
 */
public interface SearchSemanticsFactory {

    SearchSemantics construct(Molecule query, MolSearchOptions searchOptions);
}
