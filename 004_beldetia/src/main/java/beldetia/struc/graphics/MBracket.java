package beldetia.struc.graphics;

import beldetia.struc.MPoint;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * A pair of brackets around the rectangle of its four corners (an S-group bracket or a drawn
 * one). Types: 0 round, 1 square, 2 braces, 3 chevrons. Orientation 4 is a single bracket pair
 * around the whole rectangle, 5 a bracket pair for each part.
 */
@PublicApi
public class MBracket extends MRectangle {
    private static final long serialVersionUID = 4717620104431960566L;

    private int type = 1;
    private int bracketOrientation = 4;

    /**
     * Creates a bracket without points.
     */
    public MBracket() {
        setFlags(0);
    }

    /**
     * Creates a bracket around the rectangle of two opposite corners.
     */
    public MBracket(MPoint p1, MPoint p2) {
        super(p1, p2);
        setFlags(0);
    }

    public int getType() {
        return type;
    }

    public void setType(int t) {
        type = t;
    }

    public int getBracketOrientation() {
        return bracketOrientation;
    }

    public void setBracketOrientation(int o) {
        bracketOrientation = o;
    }

    @Override
    public void copyProperties(MPolyline l) {
        super.copyProperties(l);
        if (l instanceof MBracket) {
            ((MBracket) l).type = type;
            ((MBracket) l).bracketOrientation = bracketOrientation;
        }
    }

    @Override
    public void addAttributeKeys(List<String> l) {
        super.addAttributeKeys(l);
        l.add("type");
        l.add("orientation");
    }

    @Override
    public String getAttribute(String s) {
        if ("type".equals(s)) {
            return String.valueOf(type);
        }
        if ("orientation".equals(s)) {
            return String.valueOf(bracketOrientation);
        }
        return super.getAttribute(s);
    }

    @Override
    public void setAttribute(String s, String v) {
        if ("type".equals(s)) {
            type = Integer.parseInt(v);
        } else if ("orientation".equals(s)) {
            bracketOrientation = Integer.parseInt(v);
        } else {
            super.setAttribute(s, v);
        }
    }
}
