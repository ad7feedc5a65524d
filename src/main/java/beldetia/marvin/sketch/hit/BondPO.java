package beldetia.marvin.sketch.hit;

import beldetia.struc.MolBond;

/**
 * A pointed bond.
 */
public class BondPO extends PointedObject {

    public BondPO(MolBond bond) {
        super(bond);
    }

    public MolBond getBond() {
        return (MolBond) getContainedObject();
    }
}
