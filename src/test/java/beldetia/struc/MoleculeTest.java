package beldetia.struc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.graphics.MPolyline;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MoleculeTest {

    /** Adds atoms of the given atomic numbers and single bonds between the index pairs. */
    static Molecule build(int[] atnos, int[]... bonds) {
        Molecule m = new Molecule();
        MolAtom[] atoms = new MolAtom[atnos.length];
        for (int i = 0; i < atnos.length; i++) {
            atoms[i] = new MolAtom(atnos[i]);
            m.add(atoms[i]);
        }
        for (int[] b : bonds) {
            m.add(new MolBond(atoms[b[0]], atoms[b[1]], b.length > 2 ? b[2] : 1));
        }
        return m;
    }

    /** Benzene with alternating single and double bonds. */
    static Molecule kekuleBenzene() {
        return build(new int[] {6, 6, 6, 6, 6, 6},
                new int[] {0, 1, 2}, new int[] {1, 2, 1}, new int[] {2, 3, 2},
                new int[] {3, 4, 1}, new int[] {4, 5, 2}, new int[] {5, 0, 1});
    }

    @Test
    void cloneFuseAndSplitFragments() {
        Molecule ethanol = build(new int[] {6, 6, 8}, new int[] {0, 1}, new int[] {1, 2});
        Molecule copy = ethanol.clone();
        assertEquals(3, copy.getAtomCount());
        assertEquals(2, copy.getBondCount());
        assertNotSame(ethanol.getAtom(2), copy.getAtom(2));
        assertTrue(copy.getBond(1).getOtherAtom(copy.getAtom(1)) == copy.getAtom(2));
        copy.getAtom(2).setAtno(7);
        assertEquals(8, ethanol.getAtom(2).getAtno());

        Molecule ammonia = build(new int[] {7});
        ethanol.fuse(ammonia);
        assertEquals(4, ethanol.getAtomCount());
        assertEquals(2, ethanol.getFragCount(MoleculeGraph.FRAG_BASIC));

        Molecule[] frags = ethanol.findFrags(Molecule.class, MoleculeGraph.FRAG_BASIC);
        int[] sizes = Arrays.stream(frags).mapToInt(Molecule::getAtomCount).sorted().toArray();
        assertArrayEquals(new int[] {1, 3}, sizes);
        for (Molecule f : frags) {
            assertEquals(f.getAtomCount() - 1, f.getBondCount());
        }
    }

    @Test
    void aromatizeAndDearomatizeBenzene() {
        Molecule benzene = kekuleBenzene();
        benzene.aromatize();
        for (int i = 0; i < 6; i++) {
            assertEquals(MolBond.AROMATIC, benzene.getBond(i).getType());
        }
        assertTrue(benzene.dearomatize());
        for (int i = 0; i < 6; i++) {
            MolAtom a = benzene.getAtom(i);
            int doubles = 0;
            for (int j = 0; j < a.getBondCount(); j++) {
                doubles += a.getBond(j).getType() == 2 ? 1 : 0;
                assertTrue(a.getBond(j).getType() == 1 || a.getBond(j).getType() == 2);
            }
            assertEquals(1, doubles);
            assertEquals(1, a.getImplicitHcount());
        }
    }

    @Test
    void sssrOfNaphthalene() {
        Molecule naphthalene = build(new int[] {6, 6, 6, 6, 6, 6, 6, 6, 6, 6},
                new int[] {0, 1, 2}, new int[] {1, 2}, new int[] {2, 3, 2}, new int[] {3, 4},
                new int[] {4, 5, 2}, new int[] {5, 0}, new int[] {4, 6}, new int[] {6, 7, 2},
                new int[] {7, 8}, new int[] {8, 9, 2}, new int[] {9, 3});
        int[][] sssr = naphthalene.getSSSR();
        assertEquals(2, sssr.length);
        for (int[] ring : sssr) {
            assertEquals(6, ring.length);
            int[] sorted = ring.clone();
            Arrays.sort(sorted);
            assertTrue(Arrays.binarySearch(sorted, 3) >= 0 && Arrays.binarySearch(sorted, 4) >= 0);
        }
    }

    @Test
    void valenceCheckFlagsFiveBondedCarbon() {
        Molecule neopentane = build(new int[] {6, 6, 6, 6, 6},
                new int[] {0, 1}, new int[] {0, 2}, new int[] {0, 3}, new int[] {0, 4});
        neopentane.valenceCheck();
        assertFalse(neopentane.hasValenceError());
        assertEquals(0, neopentane.getAtom(0).getImplicitHcount());

        MolAtom extra = new MolAtom(6);
        neopentane.add(extra);
        neopentane.add(new MolBond(neopentane.getAtom(0), extra));
        neopentane.valenceCheck();
        assertTrue(neopentane.getAtom(0).hasValenceError());
        assertFalse(neopentane.getAtom(1).hasValenceError());
        assertTrue(neopentane.hasValenceError());
    }

    @Test
    void implicitHydrogensOfChargedNitrogen() {
        Molecule ammonium = build(new int[] {7});
        MolAtom n = ammonium.getAtom(0);
        assertEquals(3, n.getImplicitHcount());
        n.setCharge(1);
        assertEquals(4, n.getImplicitHcount());
        n.setCharge(-1);
        assertEquals(2, n.getImplicitHcount());

        Molecule methylammonium = build(new int[] {6, 7}, new int[] {0, 1});
        methylammonium.getAtom(1).setCharge(1);
        assertEquals(3, methylammonium.getAtom(1).getImplicitHcount());
        assertEquals(3, methylammonium.getAtom(0).getImplicitHcount());
    }

    @Test
    void sssrFindsEveryRingThroughAtomZero() {
        // three fused rings; atom 0 carries four ring bonds and lies inside the ring paths
        Molecule m = build(new int[] {6, 6, 6, 6, 6, 6, 6},
                new int[] {0, 1}, new int[] {0, 2}, new int[] {2, 3}, new int[] {0, 4},
                new int[] {4, 5}, new int[] {3, 6}, new int[] {3, 5}, new int[] {1, 5},
                new int[] {0, 6});
        assertEquals(3, m.getSSSR().length);
    }

    @Test
    void fusingAnRgroupMoleculeAddsItsRgroupsWithoutMembersWithTheirRlogic() {
        RgMolecule target = new RgMolecule(build(new int[] {6}));
        target.addRgroup(2, build(new int[] {7}));
        RgMolecule source = new RgMolecule(build(new int[] {8}));
        source.addRgroup(1, build(new int[] {9}));
        source.setRestH(0);
        source.removeRgroupMember(0, 0);
        target.fuse(source, false);
        assertEquals(2, target.getRgroupCount());
        assertEquals(1, target.getRgroupId(0));
        assertEquals(0, target.getRgroupMemberCount(0));
        assertTrue(target.isRestH(0));
        assertEquals(2, target.getRgroupId(1));
        assertEquals(2, target.getRoot().getAtomCount());
    }

    @Test
    void arrowSettingsOfAClonedDocumentsLineLeaveTheOriginalLine() {
        MDocument doc = new MDocument(build(new int[] {6}));
        MPolyline line = new MPolyline(new MPoint(0, 0), new MPoint(2, 0));
        line.setArrowFlags(1, 1);
        line.setArrowLength(1, 0.5);
        doc.addObject(line);
        MPolyline copy = (MPolyline) doc.cloneDocument().getObject(1);
        copy.setArrowFlags(1, 0);
        copy.setArrowLength(1, 2);
        assertEquals(1, line.getArrowFlags(1));
        assertEquals(0.5, line.getArrowLength(1));
    }
}
