package beldetia.markush;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.markush.graph.UnsupportedMarkushException;
import beldetia.markush.properties.EnumerationCountAssembler;
import beldetia.markush.properties.MolWeightCalculator;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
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
}
