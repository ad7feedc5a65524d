package beldetia.struc.graphics;

import beldetia.struc.MPoint;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * The arrow of a reaction. Types: 0 default, 1 resonance, 2 retrosynthetic, 3 equilibrium.
 */
@PublicApi
public class MRArrow extends MPolyline {
    private static final long serialVersionUID = 7519307470716498342L;

    private int type;

    /**
     * Creates a reaction arrow from tail to head.
     */
    public MRArrow(MPoint tail, MPoint head) {
        super(tail, head);
        setArrow(true);
        setArrowLength(1, 0.8);
        setArrowWidth(1, 0.5);
    }

    public int getType() {
        return type;
    }

    public void setType(int t) {
        type = t;
    }

    @Override
    public void copyProperties(MPolyline l) {
        super.copyProperties(l);
        if (l instanceof MRArrow) {
            ((MRArrow) l).type = type;
        }
    }

    @Override
    public MRArrow clone() {
        MRArrow c = (MRArrow) super.clone();
        c.type = type;
        return c;
    }

    /**
     * Tells whether this is the arrow of the reaction the molecule stands for.
     */
    @Override
    public boolean isReactionArrow(MoleculeGraph mol) {
        MoleculeGraph m = mol instanceof RgMolecule ? ((RgMolecule) mol).getRoot() : mol;
        return m instanceof RxnMolecule && ((RxnMolecule) m).getItsArrow() == this;
    }

    @Override
    public void addAttributeKeys(List<String> l) {
        super.addAttributeKeys(l);
        l.add("type");
    }

    @Override
    public String getAttribute(String s) {
        return "type".equals(s) ? String.valueOf(type) : super.getAttribute(s);
    }

    @Override
    public void setAttribute(String s, String v) {
        if ("type".equals(s)) {
            type = Integer.parseInt(v);
        } else {
            super.setAttribute(s, v);
        }
    }
}
