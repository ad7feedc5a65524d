package beldetia.marvin.sketch.tool;

import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.awt.event.MouseEvent;

/**
 * Draws a zigzag carbon chain: the drag starts like a bond, and the chain grows towards the
 * pointer by one bond for every bond length projected on the drag direction (bonds at 120
 * degrees). The chain is joined to the molecule like a drawn bond.
 */
public class ChainSM extends BondSM {

    /** Half of the 120 degree bond angle of the zigzag, measured from the drag direction. */
    private static final double HALF_ANGLE = Math.toRadians(30);

    public ChainSM(MolEditor e, ToolOwner owner) {
        super(e, owner, createBond(MolBond.SINGLE));
    }

    @Override
    public boolean pointerDrag(int modifiers, MouseEvent ev) {
        MDocument cf = editor.getCurfrag();
        MoleculeGraph g = cf != null ? cf.getMainMoleculeGraph() : null;
        if (g == null || g.getAtomCount() < 2) {
            return super.pointerDrag(modifiers, ev);
        }
        DPoint3 start = g.getAtom(0).getLocation();
        DPoint3 p = editor.getPointerPos();
        double dx = p.x - start.x;
        double dy = p.y - start.y;
        double d = Math.hypot(dx, dy);
        double len = thisBondlen > 0 ? thisBondlen : MolBond.desiredLength(6, 6, 1, 2);
        double step = len * Math.cos(HALF_ANGLE);
        int n = Math.max(1, (int) Math.round(d / step));
        double ux = d > 0 ? dx / d : 1;
        double uy = d > 0 ? dy / d : 0;
        Molecule chain = createChain(start, ux, uy, n, len, g.getAtom(0));
        editor.setCurfrag(new MDocument(chain));
        editor.setFlyingBondMol(chain.cloneMolecule());
        return true;
    }

    /**
     * @return a chain of n bonds from the start along the unit direction, bending alternately to
     * the left
     */
    static Molecule createChain(DPoint3 start, double ux, double uy, int n, double len, MolAtom first) {
        double step = len * Math.cos(HALF_ANGLE);
        double side = len * Math.sin(HALF_ANGLE);
        Molecule chain = new Molecule(null, n + 1, n);
        MolAtom prev = first.clone();
        prev.setXY(start.x, start.y);
        chain.add(prev);
        for (int i = 1; i <= n; i++) {
            double off = (i % 2 == 1) ? side : 0;
            MolAtom a = new MolAtom(6, start.x + ux * step * i - uy * off, start.y + uy * step * i + ux * off, 0);
            chain.add(a);
            chain.add(new MolBond(prev, a, MolBond.SINGLE));
            prev = a;
        }
        return chain;
    }

    @Override
    public boolean containedObjectEquals(EditorTool o) {
        return o instanceof ChainSM;
    }
}
