package beldetia.sss.search;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.molstack.MolStack;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class StructureSearchTest {

    /** Acetic acid, or acetate with a negative charge on the hydroxyl oxygen. */
    private static Molecule acetic(boolean anion) {
        Molecule m = new Molecule();
        MolAtom c1 = new MolAtom(6, 0, 0, 0);
        MolAtom c2 = new MolAtom(6, 1.54, 0, 0);
        MolAtom o1 = new MolAtom(8, 2.31, 1.33, 0);
        MolAtom o2 = new MolAtom(8, 2.31, -1.33, 0);
        if (anion) {
            o2.setCharge(-1);
        }
        for (MolAtom a : new MolAtom[] {c1, c2, o1, o2}) {
            m.add(a);
        }
        m.add(new MolBond(c1, c2));
        m.add(new MolBond(c2, o1, 2));
        m.add(new MolBond(c2, o2));
        return m;
    }

    /** The C-O query, with the oxygen charged or not. */
    private static Molecule co(int charge) {
        Molecule m = new Molecule();
        MolAtom c = new MolAtom(6, 0, 0, 0);
        MolAtom o = new MolAtom(8, 1.43, 0, 0);
        o.setCharge(charge);
        m.add(c);
        m.add(o);
        m.add(new MolBond(c, o));
        return m;
    }

    private static StructureSearch search(Molecule query, Molecule target, MolSearchOptions options)
            throws SearchException {
        StructureSearch s = new StructureSearch();
        s.setSearchOptions(options);
        s.setQueryMolStack(new MolStack(query));
        s.setTargetMolStack(new MolStack(target));
        return s;
    }

    @Test
    void findsSubstructureAndChargeMatchingDecides() throws SearchException {
        MolSearchOptions options = new MolSearchOptions(SearchConstants.SUBSTRUCTURE);
        StructureSearch s = search(co(0), acetic(true), options);
        int[] hit = s.findFirstHit().getSingleHit();
        assertEquals(1, hit[0]);
        assertEquals(3, hit[1]);
        assertNull(s.findNextHit());

        // by default an uncharged query atom matches a charged one; exact charge matching refuses it
        options.setChargeMatching(SearchConstants.CHARGE_MATCHING_EXACT);
        assertNull(search(co(0), acetic(true), options).findFirstHit());
        assertNotNull(search(co(-1), acetic(true), options).findFirstHit());
        assertNull(search(co(-1), acetic(false), options).findFirstHit());
    }

    @Test
    void fullSearchNeedsTheWholeTarget() throws SearchException {
        assertNull(search(co(0), acetic(false), new MolSearchOptions(SearchConstants.FULL)).findFirstHit());
        assertNotNull(search(acetic(false), acetic(false), new MolSearchOptions(SearchConstants.FULL)).findFirstHit());
    }

    @Test
    void exactIsotopeMatchingKeepsAMassGivenWithTheSymbol() throws Exception {
        MolSearchOptions options = new MolSearchOptions(SearchConstants.SUBSTRUCTURE);
        options.setIsotopeMatching(SearchConstants.ISOTOPE_MATCHING_EXACT);
        Molecule labelled = MolImporter.importMol("[13CH3]O", "smiles");
        assertNotNull(search(MolImporter.importMol("[13C,N]O", "smarts"), labelled, options).findFirstHit());
    }

    @Test
    void smartsSulfurInAnAtomListIsReadAsTheElementAndMatchesTheTargetSulfur() throws Exception {
        MolSearchOptions options = new MolSearchOptions(SearchConstants.SUBSTRUCTURE);
        Molecule sulfide = MolImporter.importMol("CSC", "smiles");
        assertNotNull(search(MolImporter.importMol("C[S,N;!R]", "smarts"), sulfide, options).findFirstHit());
    }

    @Test
    void molSearchEndsInTheLicenceRefusal() {
        MolSearch ms = new MolSearch();
        ms.setSearchOptions(new MolSearchOptions(SearchConstants.SUBSTRUCTURE));
        ms.setQuery(co(0));
        ms.setTarget(acetic(false));
        LicenseException e = assertThrows(LicenseException.class, ms::isMatching);
        assertEquals("Structure Search", e.getProduct());
    }

    @Test
    void preMatchIsKeptWhenAnUndefinedRAtomMatchesAGroup() throws Exception {
        // C-C-R1 with R1 undefined, matched as a group: in pentane it is found from either end
        Molecule query = MolImporter.importMol("CC");
        MolAtom r = new MolAtom(134, 3, 0, 0);
        r.setRgroup(1);
        query.add(r);
        query.add(new MolBond(query.getAtom(1), r));
        MolSearchOptions options = new MolSearchOptions(SearchConstants.SUBSTRUCTURE);
        options.setUndefinedRAtom(SearchConstants.UNDEF_R_MATCHING_GROUP);
        BaseMolSearch s = new BaseMolSearch(options);
        s.setLicenseEnvironment("StructureSearchForInternalMolSearchLicenseEnvironment");
        s.setQuery(query);
        s.setTarget(MolImporter.importMol("CCCCC"));
        // the first query atom fixed on the last target atom leaves one hit
        s.addMatch(0, 4);
        SearchHit hit = s.findFirstHit();
        assertNotNull(hit);
        assertArrayEquals(new int[][] {{4}, {3}, {0, 1, 2}}, hit.getGroupHit());
        assertNull(s.findNextHit());
    }
}
