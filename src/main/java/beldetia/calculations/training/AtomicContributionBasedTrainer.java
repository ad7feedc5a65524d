package beldetia.calculations.training;

import beldetia.struc.Molecule;

/**
 * A trainer of molecular properties that are sums of atomic (atom type) contributions: the
 * descriptors of a molecule count its atoms of each type, and the fitted coefficients are the
 * contributions of the types.
 */
public abstract class AtomicContributionBasedTrainer extends ParallelTrainer<Molecule, SVDTrainingResult> {

    @SafeVarargs
    public AtomicContributionBasedTrainer(
            FittingAlgorithm<SVDTrainingResult> algorithm,
            DescriptorMatrix descriptorMatrix,
            TrainingModel<Molecule>... models) {
        super(algorithm, descriptorMatrix, models);
    }

    /**
     * Adds a molecule whose experimental value is stored in one of its properties.
     *
     * @param data the molecule
     * @param name the name of the property holding the value
     */
    public abstract void add(Molecule data, String name);
}
