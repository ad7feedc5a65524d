package beldetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.hitdisplay.AbstractHitDisplayTool;
import beldetia.hitdisplay.HitDisplayFactory;
import beldetia.license.LicenseException;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.standardizer.Standardizer;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class HitDisplayToolTest {

    /** The environment the hit display itself gives to structure searches it runs for a host. */
    private static final String INTERNAL_SEARCH = "StructureSearchForInternalMolSearchLicenseEnvironment";

    /** Ring atoms 0-5 on a hexagon of radius 1.54 around (cx, cy) turned by phi, Kekule bonds; a methyl at 6 if asked. */
    private static Molecule ring(double cx, double cy, double phi, boolean methyl) {
        Molecule m = new Molecule();
        for (int i = 0; i < 6; i++) {
            double a = phi + i * Math.PI / 3;
            m.add(new MolAtom(6, cx + 1.54 * Math.cos(a), cy + 1.54 * Math.sin(a), 0));
        }
        for (int i = 0; i < 6; i++) {
            m.add(new MolBond(m.getAtom(i), m.getAtom((i + 1) % 6), i % 2 == 0 ? 2 : 1));
        }
        if (methyl) {
            m.add(new MolAtom(6, cx + 3.08 * Math.cos(phi), cy + 3.08 * Math.sin(phi), 0));
            m.add(new MolBond(m.getAtom(0), m.getAtom(6), 1));
        }
        m.setDim(2);
        return m;
    }

    private static HitDisplayTool tool(String options, int searchType, Molecule query) {
        HitColoringAndAlignmentOptions hco = new HitColoringAndAlignmentOptions();
        HitColoringAndAlignmentOptions.setOptions(hco, options);
        SearchSettings settings = new SearchSettings(new MolSearchOptions(searchType));
        settings.licenseEnvironment = INTERNAL_SEARCH;
        return new HitDisplayTool(hco, settings, query, null);
    }

    @Test
    void benzeneHitInTolueneIsColoured() throws Exception {
        Molecule toluene = ring(0, 0, 0, true);
        Molecule hit = tool("hitColoring hitColor:red", SearchConstants.SUBSTRUCTURE, ring(5, 5, 0, false)).getHit(toluene);

        for (int i = 0; i < 6; i++) {
            assertEquals(HitDisplayTool.HIT_ATOM_SET, hit.getAtom(i).getSetSeq(), "ring atom " + i);
            assertEquals(HitDisplayTool.HIT_BOND_SET, hit.getBond(i).getSetSeq(), "ring bond " + i);
        }
        assertEquals(HitDisplayTool.NON_HIT_ATOM_SET, hit.getAtom(6).getSetSeq());
        assertEquals(HitDisplayTool.NON_HIT_BOND_SET, hit.getBond(6).getSetSeq());
        MDocument doc = hit.getDocument();
        assertEquals(Color.RED, doc.getAtomSetColor(HitDisplayTool.HIT_ATOM_SET));
        assertEquals(Color.RED, doc.getBondSetColor(HitDisplayTool.HIT_BOND_SET));
        assertEquals(Color.BLACK, doc.getAtomSetColor(HitDisplayTool.NON_HIT_ATOM_SET));
        // the caller's target is not coloured
        assertEquals(0, toluene.getAtom(0).getSetSeq());
    }

    @Test
    void rotatedHitLandsOnTheQueryCoordinates() throws Exception {
        Molecule query = ring(0, 0, 0, false);
        HitDisplayTool tool = tool("align:r", SearchConstants.SUBSTRUCTURE, query);
        Molecule hit = tool.getHit(ring(10, -4, 1.0, true));

        int[] map = tool.getHitIndexes().get(0);
        for (int i = 0; i < 6; i++) {
            MolAtom q = query.getAtom(i);
            MolAtom t = hit.getAtom(map[i]);
            assertEquals(q.getX(), t.getX(), 1e-6, "x of query atom " + i);
            assertEquals(q.getY(), t.getY(), 1e-6, "y of query atom " + i);
        }
    }

    @Test
    void alignedHitWithoutSearchSettingsUsesTheDefaultOptions() throws Exception {
        HitColoringAndAlignmentOptions hco = new HitColoringAndAlignmentOptions();
        HitColoringAndAlignmentOptions.setOptions(hco, "align:r");
        AbstractHitDisplayTool tool = HitDisplayFactory.createFor(null, hco, new Standardizer(""),
                ring(0, 0, 0, false), ring(10, -4, 1.0, true), null, null, 0);
        tool.setLicenseEnvironment(INTERNAL_SEARCH);

        assertEquals(7, tool.getNextHit().getAtomCount());
    }

    @Test
    void similarityDisplayEndsInTheMcsLicenceRefusal() {
        HitDisplayTool tool = tool("hitColoring", SearchConstants.SIMILARITY, ring(0, 0, 0, false));
        LicenseException e = assertThrows(LicenseException.class, () -> tool.getHit(ring(0, 0, 0, true)));
        assertEquals("MCES", e.getProduct());
    }
}
