package beldetia.marvin.sketch.hit;

import beldetia.struc.MObject;

/**
 * A pointed graphical object.
 */
public class MObjectPO extends PointedObject {

    public MObjectPO(MObject object) {
        super(object);
    }

    public MObject getMObject() {
        return (MObject) getContainedObject();
    }
}
