package beldetia.marvin.sketch.hit;

import beldetia.struc.MolAtom;

/**
 * A pointed atom.
 */
public class AtomPO extends PointedObject {

    public AtomPO(MolAtom atom) {
        super(atom);
    }

    public MolAtom getAtom() {
        return (MolAtom) getContainedObject();
    }
}
