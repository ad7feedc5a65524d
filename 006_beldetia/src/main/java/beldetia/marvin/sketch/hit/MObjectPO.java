package beldetia.marvin.sketch.hit;

import beldetia.struc.MObject;

/**
 * A pointed graphical object. The point index tells which control point of the object is
 * pointed; -1 means the object as a whole.
 */
public class MObjectPO extends PointedObject {

    private final int pointIndex;

    public MObjectPO(MObject object) {
        this(object, -1);
    }

    public MObjectPO(MObject object, int pointIndex) {
        super(object);
        this.pointIndex = pointIndex;
    }

    public MObject getMObject() {
        return (MObject) getContainedObject();
    }

    /**
     * @return the index of the pointed control point, or -1 for the whole object
     */
    public int getPointIndex() {
        return pointIndex;
    }
}
