/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the bonds that
 * link amino acid S-groups (the backbone of peptides shown by residues).
 */
package beldetia.marvin.paint.internal.util.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AminoAcidSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds S-group bonds: bonds whose two atoms belong to two different amino acid S-groups (as
 * members or as their superatoms).
 */
public final class SgroupBondUtil {

    private SgroupBondUtil() {
    }

    /**
     * @return true if the bond links two amino acid S-groups
     */
    public static boolean isBondRegisteredAsSgroupBond(MolBond bond) {
        MoleculeGraph g = bond.getParent();
        if (!(g instanceof Molecule)) {
            return false;
        }
        Molecule m = (Molecule) g;
        Sgroup s1 = findAminoAcidSgroup(m, bond.getAtom1());
        Sgroup s2 = findAminoAcidSgroup(m, bond.getAtom2());
        return s1 != null && s2 != null && s1 != s2;
    }

    /**
     * @return the S-group bonds of the graph, or null if it has none
     */
    public static SgroupBondContainer initBondContainerFromMoleculeGraph(MoleculeGraph g) {
        if (g == null) {
            return null;
        }
        List<MolBond> bonds = new ArrayList<>();
        for (int i = 0; i < g.getBondCount(); i++) {
            if (isBondRegisteredAsSgroupBond(g.getBond(i))) {
                bonds.add(g.getBond(i));
            }
        }
        return bonds.isEmpty() ? null : new SgroupBondContainer(bonds);
    }

    private static Sgroup findAminoAcidSgroup(Molecule m, MolAtom a) {
        for (int i = 0; i < m.getSgroupCount(); i++) {
            Sgroup sg = m.getSgroup(i);
            if (sg instanceof AminoAcidSgroup
                    && (((AminoAcidSgroup) sg).getSuperAtom() == a || sg.hasAtom(a))) {
                return sg;
            }
        }
        return null;
    }
}
