package beldetia.util;

import beldetia.enumeration.homology.HomologyUtil;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Color;

/**
 * Marks the hit of a query on a target molecule with atom and bond sets and gives the sets the
 * colors of the hit display options.
 */
public final class HitDisplayUtil {

    /** Atom set of the hit atoms that stand for a homology group. */
    private static final int HIT_HOMOLOGY_ATOM_SET = 2;

    private HitDisplayUtil() {
    }

    /**
     * Colors the hit on the target. Hit atoms go to {@link HitDisplayTool#HIT_ATOM_SET}, the other
     * atoms to {@link HitDisplayTool#NON_HIT_ATOM_SET}; target bonds matched by a query bond go to
     * {@link HitDisplayTool#HIT_BOND_SET}, the other bonds to {@link HitDisplayTool#NON_HIT_BOND_SET}.
     * Hit atoms that are homology groups get a set of their own with the hit homology color. With
     * coloring disabled the target is returned untouched.
     *
     * @param query the query whose atoms the hit array is indexed by
     * @param target the molecule to color, changed in place
     * @param hit target atom index for each query atom, negative for an unmatched query atom
     * @param options the display options giving the colors
     * @return the target
     */
    public static Molecule colorHit(Molecule query, Molecule target, int[] hit, HitColoringAndAlignmentOptions options) {
        if (!options.isColoringEnabled()) {
            return target;
        }
        int targetAtomCount = target.getAtomCount();
        target.setAtomSetSeqs(HitDisplayTool.NON_HIT_ATOM_SET);
        target.setBondSetSeqs(HitDisplayTool.NON_HIT_BOND_SET);
        boolean homologyHit = false;
        for (int t : hit) {
            if (t >= 0 && t < targetAtomCount) {
                MolAtom atom = target.getAtom(t);
                if (HomologyUtil.isHandledHomology(atom.getAliasstr())) {
                    atom.setSetSeq(HIT_HOMOLOGY_ATOM_SET);
                    homologyHit = true;
                } else {
                    atom.setSetSeq(HitDisplayTool.HIT_ATOM_SET);
                }
            }
        }
        for (MolBond qb : query.getBondArray()) {
            int i1 = query.indexOf(qb.getAtom1());
            int i2 = query.indexOf(qb.getAtom2());
            if (i1 < 0 || i2 < 0 || i1 >= hit.length || i2 >= hit.length) {
                continue;
            }
            int t1 = hit[i1];
            int t2 = hit[i2];
            if (t1 >= 0 && t2 >= 0 && t1 < targetAtomCount && t2 < targetAtomCount && t1 != t2) {
                MolBond tb = target.getAtom(t1).getBondTo(target.getAtom(t2));
                if (tb != null) {
                    tb.setSetSeq(HitDisplayTool.HIT_BOND_SET);
                }
            }
        }

        MDocument doc = target.getDocument();
        if (doc == null) {
            doc = new MDocument(target);
        }
        Color nonHit = (target.getDim() == 3) ? options.getNonHitColor3D() : options.getNonHitColor();
        doc.setAtomSetRGB(HitDisplayTool.HIT_ATOM_SET, options.getHitColor().getRGB());
        doc.setAtomSetRGB(HitDisplayTool.NON_HIT_ATOM_SET, nonHit.getRGB());
        if (homologyHit) {
            doc.setAtomSetRGB(HIT_HOMOLOGY_ATOM_SET, options.getHitHomologyColor().getRGB());
        }
        doc.setBondSetRGB(HitDisplayTool.HIT_BOND_SET, options.getHitColor().getRGB());
        doc.setBondSetRGB(HitDisplayTool.NON_HIT_BOND_SET, nonHit.getRGB());
        return target;
    }
}
