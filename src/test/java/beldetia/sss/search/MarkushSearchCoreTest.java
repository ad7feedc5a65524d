package beldetia.sss.search;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import beldetia.formats.MolImporter;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.molstack.MolStack;

import org.junit.jupiter.api.Test;

/**
 * The Markush search engine behind its licence check: atom types are compared by the rules of
 * the search core.
 */
class MarkushSearchCoreTest {

    private static SearchHit firstHit(String query, String target, String exactSpecial) throws Exception {
        MolSearchOptions options = new MolSearchOptions(SearchConstants.SUBSTRUCTURE);
        options.setExactSpecialAtomMatching(exactSpecial);
        MarkushSGSearch s = new MarkushSGSearch();
        s.setSearchOptions(options);
        s.setQueryMolStack(new MolStack(MolImporter.importMol(query, "smiles")));
        s.setTargetMolStack(new MolStack(MolImporter.importMol(target, "smiles")));
        return s.findFirstHit();
    }

    @Test
    void anyAtomMatchesOnlyAnAnyAtomWhenExactSpecialMatchingNamesIt() throws Exception {
        assertNotNull(firstHit("*O", "CCO", null));
        assertNull(firstHit("*O", "CCO", "A"));
        assertNotNull(firstHit("*O", "C*O", "A"));
    }
}
