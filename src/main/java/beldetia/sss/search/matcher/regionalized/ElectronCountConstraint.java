/*
 * Defines electron count ranges for a bond, where a single bond counts 2, a double 4, a triple 6
 * and an aromatic bond 2 to 3. The min method combines two constraints into one.
 */
package beldetia.sss.search.matcher.regionalized;

public enum ElectronCountConstraint {

    TAUTOMER_REGION(2, 6),
    NEVER(2, 6),
    E_SINGLE(2, 2),
    E_DOUBLE(4, 4),
    E_TRIPLE(6, 6),
    E_AROMATIC(2, 3),
    E_COORDINATE(0, 0),
    E_ANY(2, 6),
    E_SINGLE_OR_DOUBLE(2, 4),
    E_SINGLE_OR_AROMATIC(2, 3),
    E_DOUBLE_OR_AROMATIC(3, 4);


    private final int minElectron;
    private final int maxElectron;

    ElectronCountConstraint(int minElectron, int maxElectron) {
        this.minElectron = minElectron;
        this.maxElectron = maxElectron;
    }

    /**
     * Example: E_SINGLE_OR_DOUBLE [2..4] with E_SINGLE_OR_AROMATIC [2..3] intersects to [2..3], so
     * newMax 3 yields E_SINGLE_OR_AROMATIC. Any intersection whose minimum is above 2 maps to
     * E_DOUBLE_OR_AROMATIC. If c1 is specific it wins even when c2 is specific too.
     */
    public static ElectronCountConstraint min(ElectronCountConstraint c1, ElectronCountConstraint c2) {
        // a specific constraint takes precedence, otherwise the ranges are intersected
        if (c1.isSpecific()) {
            return c1;
        }
        if (c2.isSpecific()) {
            return c2;
        }
        int newMin = Math.max(c1.minElectron, c2.minElectron);
        int newMax = Math.min(c1.maxElectron, c2.maxElectron);
        if (newMin > 2) {
            return E_DOUBLE_OR_AROMATIC;
        }
        switch (newMax) {
            case 4:
                return E_SINGLE_OR_DOUBLE;
            case 6:
                return E_ANY;
            case 3:
                return E_SINGLE_OR_AROMATIC;
            default:
                return c2;
        }

    }

    /**
     * A constraint is specific when its range holds one value, as with E_SINGLE, E_DOUBLE,
     * E_TRIPLE and E_COORDINATE.
     */
    private boolean isSpecific() {
        return this.minElectron == this.maxElectron;
    }


    /**
     * Generally constraints require one bond.
     *
     * @return the number of bonds needed by the constraint
     */
    public int neededBonds() {
        return 1;
    }


    public int minElectrons() {
        return minElectron;
    }

    public int maxElectrons() {
        return maxElectron;
    }


    @Override
    public String toString() {
        return String.format("E[%d..%d]", minElectron, maxElectron);
    }


}
