package beldetia.sss.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import beldetia.hitdisplay.AbstractHitDisplayTool;
import beldetia.hitdisplay.HitDisplayFactory;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;
import beldetia.util.HitColoringAndAlignmentOptions;

import org.junit.jupiter.api.Test;

/**
 * The Markush search engine behind its licence check: atom types are compared by the rules of
 * the search core; Markush targets are searched through their expansions.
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

    /** Toluene with a chlorine ortho, meta or para to the methyl (a position variation bond). */
    private static final String CHLOROTOLUENES = """

              test

              0  0  0     0  0            999 V3000
            M  V30 BEGIN CTAB
            M  V30 COUNTS 9 8 0 0 0
            M  V30 BEGIN ATOM
            M  V30 1 C 0 0 0 0
            M  V30 2 C 1.3 0 0 0
            M  V30 3 C 2 1.2 0 0
            M  V30 4 C 3.4 1.2 0 0
            M  V30 5 C 4 0 0 0
            M  V30 6 C 3.4 -1.2 0 0
            M  V30 7 C 2 -1.2 0 0
            M  V30 8 Cl 4 2.5 0 0
            M  V30 9 * 3 1.2 0 0
            M  V30 END ATOM
            M  V30 BEGIN BOND
            M  V30 1 1 1 2
            M  V30 2 2 2 3
            M  V30 3 1 3 4
            M  V30 4 2 4 5
            M  V30 5 1 5 6
            M  V30 6 2 6 7
            M  V30 7 1 7 2
            M  V30 8 1 9 8 ENDPTS=(3 3 4 5) ATTACH=ANY
            M  V30 END BOND
            M  V30 END CTAB
            M  END
            """;

    /** C-C-[O,S,N]-C (an atom list). */
    private static final String ATOM_LIST = """

              test

              4  3  0  0  0  0  0  0  0  0999 V2000
                0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                1.5000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                3.0000    0.0000    0.0000 L   0  0  0  0  0  0  0  0  0  0  0  0
                4.5000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
              1  2  1  0  0  0  0
              2  3  1  0  0  0  0
              3  4  1  0  0  0  0
            M  ALS   3  3 F O   S   N
            M  END
            """;

    /** The hits of a Markush search as the hit display runs it (internal licence environment). */
    private static SearchHit[] markushHits(String query, Molecule target) throws Exception {
        MolSearchOptions options = new MolSearchOptions(SearchConstants.SUBSTRUCTURE);
        options.setMarkushEnabled(true);
        BaseMolSearch s = new BaseMolSearch(options);
        s.setLicenseEnvironment("StructureSearchForInternalMolSearchLicenseEnvironment");
        s.setQuery(MolImporter.importMol(query));
        s.setTarget(target);
        SearchHit[] hits = s.findAllHits();
        return hits == null ? new SearchHit[0] : hits;
    }

    @Test
    void positionVariationAndAtomListTargetsAreSearchedThroughTheirExpansions() throws Exception {
        Molecule chlorotoluenes = MolImporter.importMol(CHLOROTOLUENES);
        for (String query : new String[] {"Cc1ccc(Cl)cc1", "Cc1ccccc1Cl", "Cc1cccc(Cl)c1"}) {
            assertEquals(1, markushHits(query, chlorotoluenes).length, query);
        }
        assertEquals(1, markushHits("CCSC", MolImporter.importMol(ATOM_LIST)).length);

        // the hit display shows the expansion of the hit
        MolSearchOptions options = new MolSearchOptions(SearchConstants.SUBSTRUCTURE);
        options.setMarkushEnabled(true);
        HitColoringAndAlignmentOptions display = new HitColoringAndAlignmentOptions();
        display.setMarkushDisplayMode(1);
        AbstractHitDisplayTool tool = HitDisplayFactory.createFor(new SearchSettings(options), display,
                new Standardizer(""), MolImporter.importMol("Cc1ccc(Cl)cc1"), chlorotoluenes, null, null, 0);
        tool.setLicenseEnvironment("StructureSearchForInternalMolSearchLicenseEnvironment");
        assertEquals(MolExporter.exportToFormat(MolImporter.importMol("Cc1ccc(Cl)cc1"), "smiles:u"),
                MolExporter.exportToFormat(tool.getNextHit(), "smiles:u"));
    }

    @Test
    void anyAtomMatchesOnlyAnAnyAtomWhenExactSpecialMatchingNamesIt() throws Exception {
        assertNotNull(firstHit("*O", "CCO", null));
        assertNull(firstHit("*O", "CCO", "A"));
        assertNotNull(firstHit("*O", "C*O", "A"));
    }
}
