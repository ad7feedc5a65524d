package beldetia.struc.graphics;

import beldetia.struc.MPoint;

import com.beldetia.common.annotations.PublicApi;

/**
 * A corner of a rectangle that knows its rectangle.
 */
@PublicApi
public class MRectanglePoint extends MPoint {
    private static final long serialVersionUID = 2207283069373127036L;

    private MRectangle parentRect;

    public MRectanglePoint(MRectangle r, double x, double y, double z) {
        super(x, y, z);
        parentRect = r;
    }

    public MRectangle getParentRect() {
        return parentRect;
    }

    void setParentRect(MRectangle r) {
        parentRect = r;
    }
}
