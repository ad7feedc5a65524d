package beldetia.marvin.paint.reaction;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.graphics.MReactionSign;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Converts between drawn and structured reactions.
 */
public final class ReactionConverter {

    /** Component types of {@link RxnMolecule}. */
    private static final int REACTANTS = 0;
    private static final int PRODUCTS = 1;

    /** Half size of a plus sign, in molecule units. */
    private static final double SIGN_HALF_SIZE = 0.3;

    private ReactionConverter() {
    }

    /**
     * Makes a reaction of a molecule whose document holds a reaction arrow: each fragment becomes
     * a reactant, product or agent by its place relative to the arrow. The molecule and its
     * document are not changed.
     *
     * @param mol the molecule
     * @return the reaction, or the molecule itself if it is a reaction already or there is no
     * arrow
     */
    public static Molecule convertToReaction(Molecule mol) {
        if (mol == null || RxnMolecule.getReaction(mol) != null) {
            return mol;
        }
        MPolyline arrow = findArrow(mol.getDocument());
        if (arrow == null || arrow.getPointCount() < 2) {
            return mol;
        }
        DPoint3[] ap = {arrow.getPoint(0).getLocation(), arrow.getPoint(arrow.getPointCount() - 1).getLocation()};
        RxnMolecule rxn = new RxnMolecule();
        for (Molecule frag : mol.clone().convertToFrags()) {
            DPoint3 c = frag.calcCenter();
            rxn.addComponent(frag, RxnMolecule.determineType(c.x, c.y, c.z, ap));
        }
        if (arrow instanceof MRArrow) {
            rxn.setReactionArrow((MRArrow) arrow.clone());
        } else {
            rxn.setReactionArrow(ap);
        }
        return rxn;
    }

    /**
     * @return the reaction arrow, or else the first line drawn as an arrow, of the document
     */
    private static MPolyline findArrow(MDocument doc) {
        if (doc == null) {
            return null;
        }
        MPolyline arrow = null;
        for (MObject o : doc.getAllObjects()) {
            if (o instanceof MRArrow) {
                return (MRArrow) o;
            } else if (arrow == null && o instanceof MPolyline && ((MPolyline) o).isArrow()) {
                arrow = (MPolyline) o;
            }
        }
        return arrow;
    }

    /**
     * Adds plus signs between neighbouring reactants and between neighbouring products of the
     * document's reaction, unless the document has plus signs already.
     */
    public static void addPlusSignsIfNeeded(MDocument doc) {
        RxnMolecule rxn = RxnMolecule.getReaction(doc.getMainMoleculeGraph());
        if (rxn == null) {
            return;
        }
        for (MObject o : doc.getAllObjects()) {
            if (o instanceof MReactionSign) {
                return;
            }
        }
        addSigns(doc, rxn, REACTANTS);
        addSigns(doc, rxn, PRODUCTS);
    }

    private static void addSigns(MDocument doc, RxnMolecule rxn, int type) {
        List<double[]> bounds = new ArrayList<>();
        for (int i = 0; i < rxn.getComponentCount(type); i++) {
            double[] b = bounds(rxn.getComponent(type, i));
            if (b != null) {
                bounds.add(b);
            }
        }
        bounds.sort(Comparator.comparingDouble(b -> b[0]));
        for (int i = 1; i < bounds.size(); i++) {
            double[] a = bounds.get(i - 1);
            double[] b = bounds.get(i);
            double x = (a[2] + b[0]) / 2;
            double y = (Math.min(a[1], b[1]) + Math.max(a[3], b[3])) / 2;
            MReactionSign sign = new MReactionSign();
            sign.setPoints(new MPoint[] {new MPoint(x - SIGN_HALF_SIZE, y + SIGN_HALF_SIZE),
                new MPoint(x + SIGN_HALF_SIZE, y - SIGN_HALF_SIZE)});
            doc.addObject(sign);
        }
    }

    /**
     * @return min x, min y, max x, max y of the atoms, or null if there are none
     */
    static double[] bounds(MoleculeGraph m) {
        MoleculeGraph u = m.getGraphUnion();
        double[] r = null;
        for (int i = 0; i < u.getAtomCount(); i++) {
            MolAtom a = u.getAtom(i);
            if (r == null) {
                r = new double[] {a.getX(), a.getY(), a.getX(), a.getY()};
            } else {
                r[0] = Math.min(r[0], a.getX());
                r[1] = Math.min(r[1], a.getY());
                r[2] = Math.max(r[2], a.getX());
                r[3] = Math.max(r[3], a.getY());
            }
        }
        return r;
    }
}
