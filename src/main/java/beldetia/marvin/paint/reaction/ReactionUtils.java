package beldetia.marvin.paint.reaction;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;

import java.util.ArrayList;
import java.util.List;

/**
 * Reaction helpers.
 */
public class ReactionUtils {

    protected ReactionUtils() {
    }

    /**
     * Brings the reaction in line with its arrow: components move to the reactants, products or
     * agents by their place relative to the arrow, empty components are dropped. A molecule that
     * is not a reaction is converted if its document has a reaction arrow.
     *
     * @param reaction the molecule
     * @param automatic false to leave the molecule as it is
     * @param transform the painter's transformation (not needed here)
     * @param common the painter's settings (not needed here)
     * @return the fixed molecule
     */
    public static Molecule fixReaction(Molecule reaction, boolean automatic, CTransform3D transform,
            MolPainterCommon common) {
        if (!automatic || reaction == null) {
            return reaction;
        }
        RxnMolecule rxn = RxnMolecule.getReaction(reaction);
        if (rxn == null) {
            return ReactionConverter.convertToReaction(reaction);
        }
        DPoint3[] arrow = rxn.getReactionArrow();
        List<Molecule> moved = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        for (int type = 0; type < 3; type++) {
            for (int i = rxn.getComponentCount(type) - 1; i >= 0; i--) {
                Molecule m = rxn.getComponent(type, i);
                if (m.isEmpty()) {
                    continue;
                }
                DPoint3 c = m.calcCenter();
                int t = RxnMolecule.determineType(c.x, c.y, c.z, arrow);
                if (t != type) {
                    rxn.removeComponent(type, i);
                    moved.add(m);
                    types.add(t);
                }
            }
        }
        for (int i = 0; i < moved.size(); i++) {
            rxn.addComponent(moved.get(i), types.get(i));
        }
        rxn.removeEmptyComponents();
        return reaction;
    }

    /**
     * Brings the reaction in line with its arrow, see
     * {@link #fixReaction(Molecule, boolean, CTransform3D, MolPainterCommon)}.
     */
    public static Molecule fixReaction(Molecule reaction, boolean automatic) {
        return fixReaction(reaction, automatic, null, null);
    }

    /**
     * @return the reaction arrows among the objects of the document
     */
    public static List<MPolyline> getReactionArrows(MDocument doc) {
        List<MPolyline> arrows = new ArrayList<>();
        for (MObject o : doc.getAllObjects()) {
            if (o instanceof MRArrow || o instanceof MPolyline && ((MPolyline) o).isArrow()) {
                arrows.add((MPolyline) o);
            }
        }
        return arrows;
    }
}
