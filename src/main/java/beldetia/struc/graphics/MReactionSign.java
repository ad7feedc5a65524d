package beldetia.struc.graphics;

import com.beldetia.common.annotations.PublicApi;

/**
 * A plus sign between reaction components, given by the corners of its bounds.
 */
@PublicApi
public class MReactionSign extends MPolyline {
    private static final long serialVersionUID = -1853493318520617313L;

    /**
     * Creates a sign without points.
     */
    public MReactionSign() {
    }
}
