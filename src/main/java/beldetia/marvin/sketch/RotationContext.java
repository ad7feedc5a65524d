package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;

/**
 * Where the pointer was pressed last, in molecule coordinates: the start of a rotation drag.
 */
public final class RotationContext {

    private static DPoint3 begin;

    private RotationContext() {
    }

    public static synchronized void setBegin(DPoint3 p) {
        begin = p != null ? new DPoint3(p) : null;
    }

    /**
     * @return a copy of the press point, or null before the first press
     */
    public static synchronized DPoint3 getBegin() {
        return begin != null ? new DPoint3(begin) : null;
    }
}
