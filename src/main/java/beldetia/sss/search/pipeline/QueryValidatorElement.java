/*
 * Checks the top molecule of the query stack against the search settings before the stack reaches
 * the delegate. A validation IllegalArgumentException is rethrown as UnsupportedQueryException
 * with its message, and in that case the delegate never receives the stack.
 */
package beldetia.sss.search.pipeline;

import beldetia.sss.search.UnsupportedQueryException;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.util.QueryValidator;
import beldetia.struc.Molecule;

/**
 * This element validates the query molecule. In case of an invalid molecule, an UnsupportedQueryException is thrown.
 */
public class QueryValidatorElement extends AbstractDelegatorSearchElement {

    private final SearchSettings settings;

    public QueryValidatorElement(SearchSettings settings, BaseMolSearchPipelineElement delegate) {
        super(delegate);
        this.settings = settings;
        // With assertions enabled, construction with search type 5 fails.
        assert settings.getSearchOptions().getSearchType() != 5;
    }

    @Override
    public void setQueryMolStack(MolStack queryMolStack) {
        final Molecule queryMol = queryMolStack.peekMol().asMolecule();
        try {
            QueryValidator.validate(queryMol, settings);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedQueryException("Error with query: " + e.getMessage(), e);
        }
        delegate.setQueryMolStack(queryMolStack);
    }

}
