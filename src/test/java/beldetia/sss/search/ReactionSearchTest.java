package beldetia.sss.search;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.sss.search.timeout.TimeLimits;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.model.MoleculeGraphWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Reaction queries searched in reactions by the search core behind the licence check: each side of
 * the query in the same side of the target, atom maps kept, reacting centre marks compared.
 */
class ReactionSearchTest {

    private static List<int[]> hits(Molecule query, Molecule target) throws Exception {
        SearchSettings settings = new SearchSettings(new MolSearchOptions(SearchConstants.SUBSTRUCTURE));
        settings.timeLimit = TimeLimits.eternity();
        BaseMolSearchCore core = new BaseMolSearchCore(settings);
        core.setPreMatcher(settings.preMatcher);
        core.setQueryMolStack(new MolStack(new MoleculeGraphWrapper(query), MolStack.LayerName.BASEMOLSEARCH_INPUT, null));
        core.setTargetMolStack(new MolStack(new MoleculeGraphWrapper(target), MolStack.LayerName.BASEMOLSEARCH_INPUT, null));
        List<int[]> result = new ArrayList<>();
        for (SearchHit hit = core.findNextHit(); hit != null; hit = core.findNextHit()) {
            result.add(hit.getSingleHit());
        }
        return result;
    }

    @Test
    void reactionQueryIsFoundSideBySideWithItsAtomMapsAndReactingCentres() throws Exception {
        // ethanol to chloroethane: the reactant side found in the reactants, the product side in
        // the products (target indices count the reactant atoms first)
        Molecule target = MolImporter.importMol("[CH3:1][CH2:2][OH:3]>>[CH3:1][CH2:2][Cl:3]", "smiles");
        List<int[]> found = hits(MolImporter.importMol("CO>>CCl", "smiles"), target);
        assertEquals(1, found.size());
        assertArrayEquals(new int[] {1, 2, 4, 5}, found.get(0));
        assertEquals(0, hits(MolImporter.importMol("CO>>CBr", "smiles"), target).size());

        // atom maps: the query carbon mapped on both sides must go to one carbon of the target
        Molecule mappedTarget = MolImporter.importMol("[OH:1][CH2:2][CH2:3][OH:4]>>[OH:1][CH2:2][CH2:3][Cl:4]",
                "smiles");
        assertEquals(2, hits(MolImporter.importMol("CO>>CO", "smiles"), mappedTarget).size());
        Molecule mappedQuery = MolImporter.importMol("CO>>CO", "smiles");
        mappedQuery.getAtom(0).setAtomMap(5);
        mappedQuery.getAtom(2).setAtomMap(5);
        List<int[]> mapped = hits(mappedQuery, mappedTarget);
        assertEquals(1, mapped.size());
        assertArrayEquals(new int[] {1, 0, 5, 4}, mapped.get(0));

        // a query C-O bond marked make or break is found where the target breaks it, not where
        // the target marks it unchanged
        Molecule broken = MolImporter.importMol("CO>>C", "smiles");
        broken.getBond(0).setFlags(0x2000, MolBond.REACTING_CENTER_MASK);
        Molecule markedTarget = mappedTarget.clone();
        markedTarget.getBond(2).setFlags(0x2000, MolBond.REACTING_CENTER_MASK);
        markedTarget.getBond(0).setFlags(0x6000, MolBond.REACTING_CENTER_MASK);
        List<int[]> centre = hits(broken, markedTarget);
        assertEquals(2, centre.size());
        for (int[] hit : centre) {
            assertArrayEquals(new int[] {2, 3}, new int[] {hit[0], hit[1]});
        }
    }
}
