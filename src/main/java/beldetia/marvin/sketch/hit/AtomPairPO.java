package beldetia.marvin.sketch.hit;

import beldetia.struc.MolAtom;

/**
 * A pointed pair of atoms (the segment between them), with the weights of the pair. The contained
 * object is the two-element atom array.
 */
public class AtomPairPO extends PointedObject {

    private final double[] weights;

    public AtomPairPO(MolAtom[] atoms, double[] weights) {
        super(atoms);
        this.weights = weights;
    }

    public MolAtom[] getAtoms() {
        return (MolAtom[]) getContainedObject();
    }

    public double[] getWeights() {
        return weights;
    }
}
