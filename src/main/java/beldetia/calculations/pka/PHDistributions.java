package beldetia.calculations.pka;

import beldetia.struc.Molecule;

/**
 * Abstraction for distributions at pH calculations with compatibility methods
 */
abstract class PHDistributions {
    /**
     * Input molecule
     */
    protected final Molecule molecule;
    /**
     * pH
     */
    protected final double pH;
    /**
     * Distribution of each microspecies.
     */
    protected final double[] distributions;

    /**
     * large model was used at the distribution calculation
     */
    protected final boolean largeModelUsed;


    protected PHDistributions(Molecule molecule, double[] distributions, double pH, boolean largeModelUsed) {
        this.molecule = molecule;
        // A null array becomes an empty one, so getDistributions never returns null and
        // getDistribution sees a length of zero.
        this.distributions = distributions == null ? new double[0] : distributions;
        this.pH = pH;
        this.largeModelUsed = largeModelUsed;
    }

    /**
     * @return major microspecies with maximum distribution
     */
    public abstract Molecule getMajorMicrospecies();

    /**
     * @return list of distributions. Each double at index i is the distribution of the microspecies with index i.
     */
    public double[] getDistributions() {
        // Returns the stored array itself, so changes made by a caller show up in this object.
        return distributions;
    }

    /**
     * @return distribution of molecule at specified index
     */
    public double getDistribution(int index) {
        // An index outside 0..length-1, negative ones included, yields NaN instead of an
        // exception. With an empty array every index gives NaN.
        if (index > -1 && index < distributions.length) {
            return distributions[index];
        }
        return Double.NaN;
    }

    /**
     * @return input molecule
     */
    public Molecule getMolecule() {
        return molecule;
    }

    /**
     * @return input pH value
     */
    public double getPH() {
        return pH;
    }

    /**
     * @return true if large model was used at calculation
     */
    public boolean isLargeModelUsed() {
        return largeModelUsed;
    }

    /**
     * @return number of microspecies
     */
    public abstract int getCount();
}
