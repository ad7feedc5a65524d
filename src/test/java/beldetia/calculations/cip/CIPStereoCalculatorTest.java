package beldetia.calculations.cip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoConstants;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CIPStereoCalculatorTest {

    private static MolAtom atom(Molecule m, int atno, double x, double y) {
        MolAtom a = new MolAtom(atno, x, y, 0);
        m.add(a);
        return a;
    }

    private static List<CIPStereoDescriptorIface.CIPValue> values(Molecule m, CIPType type) {
        Collection<CIPStereoDescriptorIface> ds = CIPStereoCalculator.calculateCIPStereoDescriptors(m);
        return ds.stream().filter(d -> d.getType() == type).map(CIPStereoDescriptorIface::getStereoValue)
                .collect(Collectors.toList());
    }

    /** Bromochlorofluoromethane with the fluorine wedged up or down. */
    private static Molecule bromochlorofluoromethane(int wedge) {
        Molecule m = new Molecule();
        m.setDim(2);
        MolAtom c = atom(m, 6, 0, 0);
        MolAtom f = atom(m, 9, 0, 1.54);
        MolAtom cl = atom(m, 17, -1.33, -0.77);
        MolAtom br = atom(m, 35, 1.33, -0.77);
        m.add(new MolBond(c, f, 1 | wedge));
        m.add(new MolBond(c, cl));
        m.add(new MolBond(c, br));
        return m;
    }

    @Test
    void tetrahedralCentreFollowsTheWedge() {
        Molecule up = bromochlorofluoromethane(MolBond.UP);
        assertEquals(List.of(TetrahedralStereoIUPACValue.R), values(up, CIPType.TETRAHEDRAL));
        assertEquals(StereoConstants.CHIRALITY_R, up.getChirality(0));
        Molecule down = bromochlorofluoromethane(MolBond.DOWN);
        assertEquals(List.of(TetrahedralStereoIUPACValue.S), values(down, CIPType.TETRAHEDRAL));
        assertEquals(StereoConstants.CHIRALITY_S, down.getChirality(0));
    }

    @Test
    void doubleBondFollowsPrioritiesNotMethylGeometry() {
        // 2-chlorobut-2-ene with both methyls on the same side: Cl outranks CH3, so it is E
        Molecule m = new Molecule();
        m.setDim(2);
        MolAtom c1 = atom(m, 6, -0.77, 1.33);
        MolAtom c2 = atom(m, 6, 0, 0);
        MolAtom c3 = atom(m, 6, 1.54, 0);
        MolAtom c4 = atom(m, 6, 2.31, 1.33);
        MolAtom cl = atom(m, 17, -0.77, -1.33);
        m.add(new MolBond(c1, c2));
        m.add(new MolBond(c2, c3, 2));
        m.add(new MolBond(c3, c4));
        m.add(new MolBond(c2, cl));
        assertEquals(List.of(CisTransStereoIUPACValue.E), values(m, CIPType.CISTRANS));
        c4.setXY(2.31, -1.33);
        assertEquals(List.of(CisTransStereoIUPACValue.Z), values(m, CIPType.CISTRANS));
    }

    private static CIPStereoDescriptorIface.CIPValue valueAt(String smiles, int atom) throws Exception {
        return CIPStereoCalculator.calculateCIPStereoDescriptors(MolImporter.importMol(smiles)).stream()
                .filter(d -> d.getType() == CIPType.TETRAHEDRAL && d.getStereoActiveParts()[0].getStereoActiveAtom() == atom)
                .map(CIPStereoDescriptorIface::getStereoValue).findFirst().orElse(null);
    }

    @Test
    void centresWhoseEquivalentLigandsDifferInTheirStereo() throws Exception {
        // 2,3,4-trihydroxyglutaric acids (2R,4S): C3 is pseudoasymmetric, r or s by its configuration
        assertEquals(TetrahedralStereoIUPACValue.s, valueAt("OC(=O)[C@H](O)[C@@H](O)[C@H](O)C(O)=O", 5));
        assertEquals(TetrahedralStereoIUPACValue.r, valueAt("OC(=O)[C@H](O)[C@H](O)[C@H](O)C(O)=O", 5));
        // a (Z)-propenyl outranks an (E)-propenyl
        assertEquals(TetrahedralStereoIUPACValue.R, valueAt("C/C=C\\[C@](C)(O)/C=C/C", 3));
        // two methyls hold no stereo: no centre, whatever the parity of the atom says
        assertEquals(null, valueAt("C[C@H](C)[C@H](C)O", 1));
    }
}
