package beldetia.marvin.sketch.hit;

import beldetia.struc.Sgroup;

/**
 * A pointed S-group (its bracket or its label).
 */
public class SgroupPO extends PointedObject {

    public SgroupPO(Sgroup sgroup) {
        super(sgroup);
    }

    public Sgroup getSgroup() {
        return (Sgroup) getContainedObject();
    }
}
