package beldetia.markush;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.enumeration.homology.HomologyConversionUtil;
import beldetia.formats.MolImporter;
import beldetia.markush.graph.UnsupportedMarkushException;
import beldetia.markush.properties.EnumerationCountAssembler;
import beldetia.markush.properties.MolWeightCalculator;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.HomologySGSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.options.HomologyTranslationOption;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import org.junit.jupiter.api.Test;

/**
 * Markush properties (molecular weight range, enumeration count, searchability) and the homology
 * search.
 */
class HomologyMarkushJobsTest {

    /** Lightest and heaviest mass: parts together add up, alternatives give the extremes. */
    private static final PropertyAggregator<double[]> MASS_RANGE = new PropertyAggregator<double[]>() {
        @Override
        public double[] and(double[] a, double[] b) {
            return new double[] {a[0] + b[0], a[1] + b[1]};
        }

        @Override
        public double[] or(double[] a, double[] b) {
            return new double[] {Math.min(a[0], b[0]), Math.max(a[1], b[1])};
        }
    };

    private static Molecule member(int atno) {
        Molecule m = new Molecule();
        MolAtom a = new MolAtom(atno, 0, 0, 0);
        a.setAttach(1);
        m.add(a);
        return m;
    }

    private static MolAtom add(Molecule m, int atno, double x) {
        MolAtom a = new MolAtom(atno, x, 0, 0);
        m.add(a);
        return a;
    }

    /** Phenyl-R1, R1 = Cl or Br. */
    private static RgMolecule chlorobromobenzene() {
        Molecule root = new Molecule();
        MolAtom[] c = new MolAtom[6];
        for (int i = 0; i < 6; i++) {
            c[i] = new MolAtom(6, Math.cos(i), Math.sin(i), 0);
            root.add(c[i]);
        }
        for (int i = 0; i < 6; i++) {
            root.add(new MolBond(c[i], c[(i + 1) % 6], i % 2 == 0 ? 2 : 1));
        }
        MolAtom r = add(root, 134, 2);
        r.setRgroup(1);
        root.add(new MolBond(c[0], r));
        RgMolecule rg = new RgMolecule(root);
        rg.addRgroup(1, member(17));
        rg.addRgroup(1, member(35));
        return rg;
    }

    /** CH3-[CH2]{range}-R1, R1 = Cl or Br. */
    private static RgMolecule haloalkyl(String range) {
        Molecule root = new Molecule();
        MolAtom c1 = add(root, 6, 0);
        MolAtom c2 = add(root, 6, 1.5);
        MolAtom r = add(root, 134, 3);
        r.setRgroup(1);
        root.add(new MolBond(c1, c2));
        root.add(new MolBond(c2, r));
        RepeatingUnitSgroup sru = (RepeatingUnitSgroup) SgroupFactory.createSgroup(root, SgroupType.SRU);
        sru.add(c2);
        sru.setSubscript(range);
        root.addSgroup(sru, true);
        RgMolecule rg = new RgMolecule(root);
        rg.addRgroup(1, member(17));
        rg.addRgroup(1, member(35));
        return rg;
    }

    private static double[] massRange(Molecule markush) throws UnsupportedMarkushException {
        return new AdditivePropertyAssembler<double[]>(new MolWeightCalculator(), MASS_RANGE).calculate(markush);
    }

    @Test
    void massRangeOfMarkushWithRgroupAndRepeatingUnit() throws Exception {
        // C6H5Cl .. C6H5(79)Br
        assertArrayEquals(new double[] {112.0080, 155.9575}, massRange(chlorobromobenzene()), 0.001);
        // C2H5Cl .. C4H9Br
        assertArrayEquals(new double[] {64.0080, 135.9888}, massRange(haloalkyl("1-3")), 0.001);
    }

    @Test
    void enumerationCountOfMarkushFeatures() throws Exception {
        RgMolecule benzene = chlorobromobenzene();
        assertEquals("2", new EnumerationCountAssembler().calculate(benzene).toString());
        assertEquals("6", new EnumerationCountAssembler().calculate(haloalkyl("1-3")).toString());
        // a link node repeated 1 to 3 times, and an any bond of 4 types
        MolAtom ringAtom = benzene.getRoot().getAtom(3);
        ringAtom.setMinRepetitions(1);
        ringAtom.setMaxRepetitions(3);
        benzene.getRoot().getBond(0).setType(0);
        assertEquals("24", new EnumerationCountAssembler().calculate(benzene).toString());
        assertTrue(MarkushSearchabilityChecker.isSearchable(benzene));
    }

    @Test
    void unsupportedMarkushIsRefusedAndSearchabilityLimitsHold() throws Exception {
        RgMolecule homology = chlorobromobenzene();
        homology.getRgroupMember(0, 1).getAtom(0).setAliasstr("Alkyl");
        homology.getRgroupMember(0, 1).getAtom(0).setAtno(136);
        assertThrows(UnsupportedMarkushException.class, () -> massRange(homology));

        RgMolecule recursive = chlorobromobenzene();
        Molecule self = member(134);
        self.getAtom(0).setRgroup(1);
        recursive.addRgroup(1, self);
        assertThrows(UnsupportedMarkushException.class, () -> massRange(recursive));

        // 6 * 9^110 structures: the count string is longer than 100 digits
        RgMolecule large = haloalkyl("1-3");
        Molecule root = large.getRoot();
        MolAtom last = root.getAtom(0);
        for (int i = 0; i < 110; i++) {
            MolAtom a = add(root, 6, -i - 1);
            a.setMinRepetitions(1);
            a.setMaxRepetitions(9);
            root.add(new MolBond(last, a));
            last = a;
        }
        assertFalse(MarkushSearchabilityChecker.isSearchable(large));
    }

    /** The molecule of the SMILES with its last atom made a homology group with a property. */
    private static Molecule withGroup(String smiles, String group, String property, String value) throws Exception {
        Molecule m = MolImporter.importMol(smiles, "smiles");
        MolAtom a = m.getAtom(m.getAtomCount() - 1);
        a.setAtno(136);
        a.setAliasstr(group);
        if (property != null) {
            a.putProperty(property, value);
        }
        return m;
    }

    /**
     * Substructure search with the homology search engine (the structure search licence guards
     * the way users reach it); query-side homology with narrow translation, target-side with broad.
     */
    private static boolean matches(Molecule query, Molecule target, boolean querySide) throws Exception {
        HomologySGSearch s = querySide ? new HomologySGSearch(true) : new HomologySGSearch();
        MolSearchOptions options = new MolSearchOptions(SearchConstants.SUBSTRUCTURE);
        if (querySide) {
            options.setHomologyNarrowTranslation(HomologyTranslationOption.ALL);
        } else {
            options.setHomologyBroadTranslation(HomologyTranslationOption.ALL);
        }
        s.setSearchOptions(options);
        s.setQueryMolStack(new MolStack(query));
        s.setTargetMolStack(new MolStack(target));
        return s.findFirstHit() != null;
    }

    private static boolean queryMatches(String query, String group, String property, String value, String target)
            throws Exception {
        return matches(withGroup(query, group, property, value), MolImporter.importMol(target, "smiles"), true);
    }

    @Test
    void homologyGroupsMatchTheirStructures() throws Exception {
        // phenyl-Alkyl: ethyl and methyl are alkyl, H, Cl and vinyl are not
        assertTrue(queryMatches("c1ccccc1C", "Alkyl", null, null, "CCc1ccccc1"));
        assertTrue(queryMatches("c1ccccc1C", "Alkyl", null, null, "Cc1ccccc1"));
        assertFalse(queryMatches("c1ccccc1C", "Alkyl", null, null, "c1ccccc1"));
        assertFalse(queryMatches("c1ccccc1C", "Alkyl", null, null, "Clc1ccccc1"));
        assertFalse(queryMatches("c1ccccc1C", "Alkyl", null, null, "C=Cc1ccccc1"));
        // ethyl-Aryl: phenyl and pyridyl are aryl, cyclohexyl and propyl are not
        assertTrue(queryMatches("CCC", "Aryl", null, null, "CCc1ccccc1"));
        assertTrue(queryMatches("CCC", "Aryl", null, null, "CCc1ccncc1"));
        assertFalse(queryMatches("CCC", "Aryl", null, null, "CCC1CCCCC1"));
        assertFalse(queryMatches("CCC", "Aryl", null, null, "CCCC"));
        // a Markush target with Alkyl holds ethylbenzene, not chlorobenzene
        Molecule markush = withGroup("c1ccccc1C", "Alkyl", null, null);
        assertTrue(matches(MolImporter.importMol("CCc1ccccc1", "smiles"), markush, false));
        assertFalse(matches(MolImporter.importMol("Clc1ccccc1", "smiles"), markush, false));
    }

    @Test
    void groupKindsAndPropertiesDecide() throws Exception {
        assertTrue(queryMatches("c1ccccc1C", "Alkenyl", null, null, "C=Cc1ccccc1"));
        assertFalse(queryMatches("c1ccccc1C", "Alkenyl", null, null, "C#Cc1ccccc1"));
        assertTrue(queryMatches("c1ccccc1C", "HaloAlkyl", null, null, "ClCCc1ccccc1"));
        assertTrue(queryMatches("c1ccccc1C", "Heteroaryl", null, null, "c1ccccc1-c1ccncc1"));
        assertFalse(queryMatches("c1ccccc1C", "Carboaryl", null, null, "c1ccccc1-c1ccncc1"));
        assertTrue(queryMatches("c1ccccc1C", "Heteroalicyclyl", null, null, "C1CCNCC1c1ccccc1"));
        // size: middle is 7 to 10 carbons; branching; fused ring systems
        assertFalse(queryMatches("c1ccccc1C", "Alkyl", "SIZE", "MID", "CCc1ccccc1"));
        assertTrue(queryMatches("c1ccccc1C", "Alkyl", "SIZE", "MID", "CCCCCCCCc1ccccc1"));
        assertFalse(queryMatches("c1ccccc1C", "Alkyl", "BRANCHING", "STR", "CC(C)c1ccccc1"));
        assertTrue(queryMatches("c1ccccc1C", "Alkyl", "BRANCHING", "BRA", "CC(C)c1ccccc1"));
        assertTrue(queryMatches("CC", "Aryl", "RINGTYPE", "FU", "Cc1cccc2ccccc12"));
        assertFalse(queryMatches("CC", "Aryl", "RINGTYPE", "FU", "Cc1ccccc1"));
        // atom counts: three carbons are asked for, ethyl has two
        assertFalse(queryMatches("c1ccccc1C", "Alkyl", "TEXTNOTES", "C3", "CCc1ccccc1"));
        assertTrue(queryMatches("c1ccccc1C", "HeteroSubstitutedAlkyl", "TEXTNOTES", "N1", "NCCc1ccccc1"));
    }

    @Test
    void propertyNotApplyingToTheGroupMatchesNothing() throws Exception {
        // branching belongs to chains: an aryl group with it matches no ring
        assertTrue(queryMatches("CC", "Aryl", null, null, "Cc1ccccc1"));
        assertFalse(queryMatches("CC", "Aryl", "BRANCHING", "STR", "Cc1ccccc1"));
    }

    @Test
    void singleAtomGroupsConvertToRgroupsAndBack() {
        Molecule m = new Molecule();
        MolAtom c = add(m, 6, 0);
        MolAtom x = add(m, 136, 1.5);
        x.setAliasstr("Halogen");
        m.add(new MolBond(c, x));
        RgMolecule converted = (RgMolecule) new HomologyConversionUtil(m, false).getConvertedMol();
        MolAtom r = converted.getRoot().getAtom(1);
        assertTrue(HomologyConversionUtil.isHomologyRatom(r));
        assertEquals(4, converted.getRgroupMemberCount(converted.findRgroupIndex(r.getRgroup())));
        assertEquals(136, m.getAtom(1).getAtno());

        HomologyConversionUtil.deconvertHomologies(converted, true);
        assertEquals("Halogen", converted.getRoot().getAtom(1).getAliasstr());
        assertEquals(0, converted.getRgroupCount());
    }
}
