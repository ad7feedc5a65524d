package beldetia.struc.graphics;

import beldetia.struc.MPoint;

import com.beldetia.common.annotations.PublicApi;

/**
 * The middle point of a segment of a line, as a handle to the line.
 */
@PublicApi
public class MMidPoint extends MPoint {
    private static final long serialVersionUID = -5180245212218604004L;

    private final MPolyline parentLine;
    private final int segment;

    /**
     * Creates the handle of the given segment of a line.
     */
    public MMidPoint(MPolyline line, int segment) {
        super(line.getMidPointLocation(segment, null));
        this.parentLine = line;
        this.segment = segment;
    }

    public MPolyline getParentLine() {
        return parentLine;
    }

}
