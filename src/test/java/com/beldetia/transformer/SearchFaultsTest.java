package com.beldetia.transformer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import beldetia.formats.MolImporter;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.BaseMolSearchCore;
import beldetia.sss.search.HomologySGSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.options.HomologyTranslationOption;
import beldetia.sss.search.pipeline.BaseMolSearchPipelineElement;
import beldetia.sss.search.pipeline.QueryEnumeratorElement;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.sss.search.timeout.TimeLimits;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import com.beldetia.search.model.MoleculeGraphWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Structure search cases behind the licence check: tautomer search from the 2-pyridone side,
 * hits of polymer searches, and the deuterium/tritium count of homology groups.
 */
class SearchFaultsTest {

    private static List<int[][]> hits(BaseMolSearchPipelineElement engine, SearchSettings settings, Molecule query,
            Molecule target) throws Exception {
        engine.setPreMatcher(settings.preMatcher);
        engine.setQueryMolStack(new MolStack(new MoleculeGraphWrapper(query), MolStack.LayerName.BASEMOLSEARCH_INPUT, null));
        engine.setTargetMolStack(new MolStack(new MoleculeGraphWrapper(target), MolStack.LayerName.BASEMOLSEARCH_INPUT, null));
        List<int[][]> result = new ArrayList<>();
        for (SearchHit hit = engine.findNextHit(); hit != null; hit = engine.findNextHit()) {
            result.add(hit.getGroupHit());
        }
        return result;
    }

    private static SearchSettings tautomerSettings(int searchType) {
        MolSearchOptions options = new MolSearchOptions(searchType);
        options.setTautomerSearch(1);
        SearchSettings settings = new SearchSettings(options);
        settings.timeLimit = TimeLimits.eternity();
        return settings;
    }

    @Test
    void tautomerSearchFindsTwoHydroxypyridineFromTwoPyridone() throws Exception {
        // substructure: the enumerated tautomers of the query (the ring NH takes no hydrogen)
        SearchSettings settings = tautomerSettings(2);
        assertEquals(1, hits(new QueryEnumeratorElement(settings, () -> new BaseMolSearchCore(settings)), settings,
                MolImporter.importMol("O=C1NC=CC=C1"), MolImporter.importMol("OC1=NC=CC=C1")).size());
        // full search: the generic tautomers of both sides
        SearchSettings full = tautomerSettings(4);
        assertEquals(1, hits(new BaseMolSearchCore(full), full, MolImporter.importMol("O=C1NC=CC=C1"),
                MolImporter.importMol("Oc1ccccn1")).size());
    }

    /** A chain of the given atoms with a repeating unit bracket around the atoms listed. */
    private static Molecule polymer(int[] atnos, int[][] bonds, int... unit) {
        Molecule m = new Molecule();
        for (int i = 0; i < atnos.length; i++) {
            m.add(new MolAtom(atnos[i], 1.5 * i, (i % 2) * 0.8, 0));
        }
        for (int[] b : bonds) {
            m.add(new MolBond(m.getAtom(b[0]), m.getAtom(b[1])));
        }
        RepeatingUnitSgroup sru = (RepeatingUnitSgroup) SgroupFactory.createSgroup(m, SgroupType.SRU);
        for (int a : unit) {
            sru.add(m.getAtom(a));
        }
        m.addSgroup(sru, true);
        m.valenceCheck();
        return m;
    }

    @Test
    void polymerHitIsGivenInTheAtomsOfTheOriginalQuery() throws Exception {
        // query *-[CH2-CHCl]n-* with its two star atoms first, target Cl-CH(*)-CH2-* (poly vinyl chloride)
        Molecule query = polymer(new int[] {133, 133, 6, 6, 17}, new int[][] {{0, 2}, {2, 3}, {3, 4}, {3, 1}}, 2, 3, 4);
        Molecule target = polymer(new int[] {17, 6, 133, 6, 133}, new int[][] {{0, 1}, {1, 2}, {1, 3}, {3, 4}}, 0, 1, 3);
        SearchSettings settings = new SearchSettings(new MolSearchOptions(2));
        settings.timeLimit = TimeLimits.eternity();
        List<int[][]> found = hits(new BaseMolSearchCore(settings), settings, query, target);
        assertEquals(1, found.size());
        // the star atoms take no part in the hit; CH2, CH and Cl go to their target atoms
        int unmapped = SearchConstants.HIT_UNMAPABLE;
        assertArrayEquals(new int[][] {{unmapped}, {unmapped}, {3}, {1}, {0}}, found.get(0));
    }

    @Test
    void deuteriumCountIsMatchedWhenHydrogensAreSearchedAsAtoms() throws Exception {
        Molecule query = MolImporter.importMol("c1ccccc1C", "smiles");
        MolAtom group = query.getAtom(6);
        group.setAtno(136);
        group.setAliasstr("Alkyl");
        group.putProperty("DTCOUNT", "D1");
        HomologySGSearch s = new HomologySGSearch(true);
        MolSearchOptions options = new MolSearchOptions(SearchConstants.SUBSTRUCTURE);
        options.setHomologyNarrowTranslation(HomologyTranslationOption.ALL);
        // with hydrogen counts ignored the search data keeps the deuterium as an atom
        options.setImplicitHMatching(SearchConstants.IMPLICIT_H_MATCHING_IGNORE);
        s.setSearchOptions(options);
        s.setQueryMolStack(new MolStack(query));
        s.setTargetMolStack(new MolStack(MolImporter.importMol("[2H]CCc1ccccc1", "smiles")));
        assertNotNull(s.findFirstHit());
        s.setTargetMolStack(new MolStack(MolImporter.importMol("CCc1ccccc1", "smiles")));
        assertNull(s.findFirstHit());
    }

    @Test
    void smartsExpressionOfAQueryAtomDecidesItsHits() throws Exception {
        // [!#6] and [!C]: only the oxygen of ethanol; [#6;!R]: only the methyl of methylcyclopropane
        String[][] cases = {{"[!#6]", "CCO", "2"}, {"[!C]", "CCO", "2"}, {"[#6;!R]", "CC1CC1", "0"}};
        for (String[] c : cases) {
            SearchSettings settings = new SearchSettings(new MolSearchOptions(SearchConstants.SUBSTRUCTURE));
            settings.timeLimit = TimeLimits.eternity();
            List<int[][]> found = hits(new BaseMolSearchCore(settings), settings,
                    MolImporter.importMol(c[0], "smarts"), MolImporter.importMol(c[1]));
            assertEquals(1, found.size(), c[0]);
            assertArrayEquals(new int[][] {{Integer.parseInt(c[2])}}, found.get(0), c[0]);
        }
    }

    @Test
    void ringPropertiesAndCombinedSmartsOfQueryAtomsAreSearched() throws Exception {
        // [#6;R] in methylcyclopropane: the three ring carbons; [c;!#7] in pyridine: the five carbons
        String[][] cases = {{"[#6;R]", "CC1CC1", "3"}, {"[c;!#7]", "c1ccncc1", "5"}, {"[r6]", "CC1CCCCC1", "6"}};
        for (String[] c : cases) {
            SearchSettings settings = new SearchSettings(new MolSearchOptions(SearchConstants.SUBSTRUCTURE));
            settings.timeLimit = TimeLimits.eternity();
            assertEquals(Integer.parseInt(c[2]), hits(new BaseMolSearchCore(settings), settings,
                    MolImporter.importMol(c[0], "smarts"), MolImporter.importMol(c[1])).size(), c[0]);
        }
    }

    @Test
    void smartsExpressionDecidesItsHitsInAMarkushTarget() throws Exception {
        // C-C-R1, R1 = OH, NH2 or CH2Cl: [!#6] sits on the O, the N and the Cl only
        Molecule markush = MolImporter.importMol("CC* |$;;_R1$,RG:_R1={O[*:1]},{N[*:1]},{C(Cl)[*:1]}|");
        MolSearchOptions options = new MolSearchOptions(SearchConstants.SUBSTRUCTURE);
        options.setMarkushEnabled(true);
        SearchSettings settings = new SearchSettings(options);
        settings.timeLimit = TimeLimits.eternity();
        assertEquals(3, hits(new BaseMolSearchCore(settings), settings, MolImporter.importMol("[!#6]", "smarts"),
                markush).size());
    }

    @Test
    void polymerQueryFindsAPolymerTargetAfterAPlainOne() throws Exception {
        Molecule query = polymer(new int[] {133, 133, 6, 6, 17}, new int[][] {{0, 2}, {2, 3}, {3, 4}, {3, 1}}, 2, 3, 4);
        Molecule target = polymer(new int[] {17, 6, 133, 6, 133}, new int[][] {{0, 1}, {1, 2}, {1, 3}, {3, 4}}, 0, 1, 3);
        SearchSettings settings = new SearchSettings(new MolSearchOptions(2));
        settings.timeLimit = TimeLimits.eternity();
        BaseMolSearchCore engine = new BaseMolSearchCore(settings);
        engine.setPreMatcher(settings.preMatcher);
        engine.setQueryMolStack(new MolStack(new MoleculeGraphWrapper(query), MolStack.LayerName.BASEMOLSEARCH_INPUT, null));
        engine.setTargetMolStack(new MolStack(new MoleculeGraphWrapper(MolImporter.importMol("CC(Cl)CC(Cl)C")),
                MolStack.LayerName.BASEMOLSEARCH_INPUT, null));
        assertNull(engine.findNextHit());
        // the same query against a polymer target is matched in polymer mode again
        engine.setTargetMolStack(new MolStack(new MoleculeGraphWrapper(target), MolStack.LayerName.BASEMOLSEARCH_INPUT, null));
        SearchHit hit = engine.findNextHit();
        assertNotNull(hit);
        int unmapped = SearchConstants.HIT_UNMAPABLE;
        assertArrayEquals(new int[][] {{unmapped}, {unmapped}, {3}, {1}, {0}}, hit.getGroupHit());
    }
}
