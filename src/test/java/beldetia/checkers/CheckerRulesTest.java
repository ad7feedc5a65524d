package beldetia.checkers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.logger.CheckerLogPattern;
import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.BondLengthFixer;
import beldetia.fixers.PartialCleanFixer;
import beldetia.fixers.RemoveAttachedDataFixer;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Checkers with real rules detect their case and pass the correct form.
 */
class CheckerRulesTest {

    /** Builds a 2D molecule from element numbers, coordinates and bonds {atom1, atom2, flags}. */
    private static Molecule mol(int[] atno, double[][] xy, int[][] bonds) {
        Molecule mol = new Molecule();
        for (int i = 0; i < atno.length; i++) {
            mol.add(new MolAtom(atno[i], xy[i][0], xy[i][1], 0));
        }
        for (int[] b : bonds) {
            mol.add(new MolBond(mol.getAtom(b[0]), mol.getAtom(b[1]), b[2]));
        }
        mol.setDim(2);
        return mol;
    }

    private static Molecule ring(int size, int bondFlags) {
        int[] atno = new int[size];
        double[][] xy = new double[size][];
        int[][] bonds = new int[size][];
        for (int i = 0; i < size; i++) {
            atno[i] = 6;
            double angle = 2 * Math.PI * i / size;
            double r = 1.54 / (2 * Math.sin(Math.PI / size));
            xy[i] = new double[] {r * Math.cos(angle), r * Math.sin(angle)};
            bonds[i] = new int[] {i, (i + 1) % size, bondFlags};
        }
        return mol(atno, xy, bonds);
    }

    @Test
    void bondLengthErrorIsFoundAndFixed() {
        Molecule mol = mol(new int[] {6, 6, 6, 6},
                new double[][] {{0, 0}, {1.54, 0}, {2.31, 1.33}, {8.0, 1.33}},
                new int[][] {{0, 1, 1}, {1, 2, 1}, {2, 3, 1}});
        BondLengthChecker checker = new BondLengthChecker();
        StructureCheckerResult result = checker.check(mol);
        assertNotNull(result);
        assertEquals(List.of(mol.getBond(2)), result.getBonds());

        assertTrue(new BondLengthFixer().fix(result));
        assertNull(checker.check(mol));
    }

    @Test
    void bondLengthErrorInARingIsFixed() {
        Molecule ring = ring(6, 1);
        ring.getAtom(0).setXY(ring.getAtom(0).getX() + 1, ring.getAtom(0).getY());
        BondLengthChecker checker = new BondLengthChecker();
        assertTrue(new BondLengthFixer().fix(checker.check(ring)));
        assertNull(checker.check(ring));
    }

    @Test
    void aromaticBondsOfNonAromaticRingAreErrors() {
        assertNull(new AromaticityErrorChecker().check(ring(6, 4)));
        Molecule cyclopentadienyl = ring(5, 4);
        StructureCheckerResult result = new AromaticityErrorChecker().check(cyclopentadienyl);
        assertNotNull(result);
        assertEquals(5, result.getBonds().size());
    }

    @Test
    void stereocentreWithoutConfigurationIsRacemate() {
        // butan-2-ol: C1 carries H, OH, CH3 and C2H5
        Molecule butanol = mol(new int[] {6, 6, 6, 6, 8},
                new double[][] {{0, 0}, {1.33, 0.77}, {2.66, 0}, {4.0, 0.77}, {1.33, 2.31}},
                new int[][] {{0, 1, 1}, {1, 2, 1}, {2, 3, 1}, {1, 4, 1}});
        StructureCheckerResult result = new RacemateChecker().check(butanol);
        assertNotNull(result);
        assertEquals(List.of(butanol.getAtom(1)), result.getAtoms());
        // propan-2-ol has no stereocentre
        Molecule propanol = mol(new int[] {6, 6, 6, 8},
                new double[][] {{0, 0}, {1.33, 0.77}, {2.66, 0}, {1.33, 2.31}},
                new int[][] {{0, 1, 1}, {1, 2, 1}, {1, 3, 1}});
        assertNull(new RacemateChecker().check(propanol));
    }

    /** A carbon bonded to an R-atom referring to the given R-group. */
    private static Molecule withRatom(int rgroup) {
        Molecule mol = mol(new int[] {6, 134}, new double[][] {{0, 0}, {1.54, 0}}, new int[][] {{0, 1, 1}});
        mol.getAtom(1).setRgroup(rgroup);
        return mol;
    }

    @Test
    void missingAndCircularRgroupReferencesAreFound() {
        RgMolecule rgmol = new RgMolecule(withRatom(1));
        StructureCheckerResult missing = new MissingRGroupChecker().check(rgmol);
        assertNotNull(missing);
        assertEquals(List.of(rgmol.getRoot().getAtom(1)), missing.getAtoms());
        assertNull(new CircularRGroupReferenceChecker().check(rgmol));

        // R1 is defined through R2 and R2 through R1
        rgmol.addRgroup(1, withRatom(2));
        rgmol.addRgroup(2, withRatom(1));
        assertNull(new MissingRGroupChecker().check(rgmol));
        StructureCheckerResult circular = new CircularRGroupReferenceChecker().check(rgmol);
        assertNotNull(circular);
        assertEquals(List.of(1, 2), ((RgroupCheckerResult) circular).getRgroupIds());
    }

    @Test
    void reportPatternRejectsUnknownAndUnclosedFields() {
        assertThrows(IllegalArgumentException.class, () -> CheckerLogPattern.parse("{index} {nosuch}"));
        assertThrows(IllegalArgumentException.class, () -> CheckerLogPattern.parse("{index"));
    }

    @Test
    void nullMoleculeIsRejected() {
        assertThrows(NullPointerException.class, () -> new ValenceErrorChecker().check(null));
    }

    @Test
    void allAttachedDataGroupsAreRemoved() throws Exception {
        // ethanol with a pKa data group on O and a logP data group on C1
        Molecule mol = MolImporter.importMol(String.join("\n", "ethanol", "  test", "",
                "  3  2  0  0  0  0  0  0  0  0999 V2000",
                "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    1.5400    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    2.3100    1.3300    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
                "  1  2  1  0  0  0  0", "  2  3  1  0  0  0  0",
                "M  STY  2   1 DAT   2 DAT", "M  SAL   1  1   3", "M  SDT   1 pKa", "M  SED   1 15.9",
                "M  SAL   2  1   1", "M  SDT   2 logP", "M  SED   2 -0.3", "M  END", ""));
        StructureCheckerResult result = new AttachedDataChecker().check(mol);
        assertNotNull(result);
        assertTrue(new RemoveAttachedDataFixer().fix(result));
        assertEquals(0, mol.getSgroupCount());
    }

    @Test
    void partialCleanRefusesFragmentJoinedByTwoBadBonds() {
        Molecule chain = mol(new int[] {6, 6, 6, 6},
                new double[][] {{0, 0}, {1.54, 0}, {2.31, 1.33}, {8.0, 1.33}},
                new int[][] {{0, 1, 1}, {1, 2, 1}, {2, 3, 1}});
        assertTrue(new PartialCleanFixer().fixable(new BondLengthChecker().check(chain)));
        // cyclohexane with C4 and C5 drawn far away, joined back by two long bonds
        Molecule ring = mol(new int[] {6, 6, 6, 6, 6, 6},
                new double[][] {{0, 0}, {1.54, 0}, {2.31, 1.33}, {8.0, 6.0}, {6.46, 6.0}, {-0.77, 1.33}},
                new int[][] {{0, 1, 1}, {1, 2, 1}, {2, 3, 1}, {3, 4, 1}, {4, 5, 1}, {5, 0, 1}});
        assertFalse(new PartialCleanFixer().fixable(new BondLengthChecker().check(ring)));
    }
}
