package beldetia.util.iterator;

import beldetia.struc.Molecule;

import java.util.NoSuchElementException;

/**
 * Iterates over the molecules of several iterators one after the other.
 */
public class MoleculeIteratorChain implements MoleculeIterator {

    private final MoleculeIterator[] iterators;
    private int current = 0;

    public MoleculeIteratorChain(MoleculeIterator[] iterators) {
        this.iterators = iterators;
    }

    @Override
    public boolean hasNext() {
        while (current < iterators.length) {
            if (iterators[current].hasNext()) {
                return true;
            }
            current++;
        }
        return false;
    }

    @Override
    public Molecule next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return iterators[current].next();
    }

    /**
     * The iterators count equally: the finished ones as 1, the current one by its own estimate.
     */
    @Override
    public double estimateProgress() {
        if (iterators.length == 0) {
            return 1;
        }
        double done = current < iterators.length ? current + iterators[current].estimateProgress() : current;
        return done / iterators.length;
    }
}
