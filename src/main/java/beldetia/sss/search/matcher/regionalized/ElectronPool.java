/*
 * Tracks the bond count and the open electron range [min..max] of a tautomer region, optionally
 * toward a destination region, as the constraints of matched bonds are added or subtracted. Every
 * setter first logs a snapshot of all three values to the matcher's logger, so backtracking
 * restores the pool by reverting that log. closingElectronCount fixes the range to one value and
 * then asks the matcher to check the electron balance of the source region and of the destination
 * region, if there is one.
 */
package beldetia.sss.search.matcher.regionalized;

import beldetia.sss.search.matcher.RegionMatchingLogger;

import java.util.Optional;

public class ElectronPool {

    final TautomerRegion sourceRegion;
    final Optional<TautomerRegion> destRegion;
    TautomerRegionMatcher matcher;
    private int bondCount;
    private int electronMin;
    private int electronMax;

    /**
     * With setBondCount false the pool starts at zero bonds and [0..0]. Otherwise it starts at the
     * region's bond count, with min and max both at the region's electron count. Those setter
     * calls already log snapshots through matcher.
     */
    public ElectronPool(TautomerRegion sourceRegion, Optional<TautomerRegion> destRegion,
                        TautomerRegionMatcher matcher, boolean setBondCount) {
        this.bondCount = 0;
        this.electronMin = 0;
        this.electronMax = 0;
        this.sourceRegion = sourceRegion;
        this.destRegion = destRegion;
        this.matcher = matcher;
        if (setBondCount) {
            this.setBondCount(sourceRegion.bondCnt);
            this.setElectronMin(sourceRegion.eCnt);
            this.setElectronMax(sourceRegion.eCnt);
        }
    }

    /**
     * Checks whether raising the minimum by raise still keeps it no greater than the maximum. For
     * example, [4..6] allows a raise of 2 but not 3.
     */
    boolean checkMinimum(int raise) {
        return raise + getElectronMin() <= getElectronMax();
    }

    void raiseMinimum(int raise) {
        this.setElectronMin(getElectronMin() + raise);
    }

    /**
     * Picks the count i steps above the minimum. If i exceeds the range width, the method fails
     * without changing the state. Example: [2..6] with i=2 fixes both bounds at 4 before the
     * balance checks run.
     */
    boolean closingElectronCount(int i) {
        if (i > this.getElectronMax() - this.getElectronMin()) {
            return false;
        }
        int e = this.getElectronMin() + i;
        this.setElectronMax(e);
        this.setElectronMin(e);
        return matcher.checkElectronBalanceOfRegion(sourceRegion)
                && destRegion.stream().allMatch((destRegionActual) -> matcher.checkElectronBalanceOfRegion(destRegionActual));
    }


    /**
     * Removes one bond's constraint. The min drops by the constraint's max and the max drops by
     * its min, giving the widest remaining range. That range is then clamped to 2..6 electrons per
     * remaining bond and to the valence checker's limit. Example: 2 bonds [4..12] minus E_DOUBLE
     * gives 1 bond [0..8], which is clamped to [2..6].
     */
    boolean subtract(ElectronCountConstraint constraint, boolean isQuery) {
        this.setBondCount(this.getBondCount() - constraint.neededBonds());
        this.setElectronMin(this.getElectronMin() - constraint.maxElectrons());
        this.setElectronMax(this.getElectronMax() - constraint.minElectrons());

        if (this.getElectronMax() > ElectronCountConstraint.TAUTOMER_REGION.maxElectrons() * this.getBondCount()) {
            this.setElectronMax(ElectronCountConstraint.TAUTOMER_REGION.maxElectrons() * this.getBondCount());
        }
        if (this.getElectronMin() < ElectronCountConstraint.TAUTOMER_REGION.minElectrons() * this.getBondCount()) {
            this.setElectronMin(ElectronCountConstraint.TAUTOMER_REGION.minElectrons() * this.getBondCount());
        }
        // For a target, a maximum below two electrons per remaining bond cannot be filled. Query
        // pools skip this check and the final one.
        if (this.getElectronMax() < ElectronCountConstraint.TAUTOMER_REGION.minElectrons() * this.getBondCount()
                && !isQuery) {
            return false;
        }

        ValenceChecker valenceChecker = sourceRegion.getValenceChecker();
        int maxElectronCount = ElectronCountConstraint.TAUTOMER_REGION.maxElectrons() * this.getBondCount();
        if (valenceChecker != null) {
            maxElectronCount = Math.min(maxElectronCount, valenceChecker.getMaxRemainingElectronCount());
        }
        this.setElectronMax(Math.min(this.getElectronMax(), maxElectronCount));

        // Query pools always pass. Target pools pass only when the minimum fits under the capped
        // maximum.
        return this.getElectronMin() <= maxElectronCount || isQuery;
    }

    /**
     * Adding is a plain sum of the ranges, with no clamping.
     */
    void add(ElectronCountConstraint constraint) {

        this.setBondCount(this.getBondCount() + constraint.neededBonds());
        this.setElectronMin(this.getElectronMin() + constraint.minElectrons());
        this.setElectronMax(this.getElectronMax() + constraint.maxElectrons());

    }

    @Override
    public String toString() {
        return String.format("b: %d e: [%d..%d]", this.getBondCount(), this.getElectronMin(), this.getElectronMax());
    }

    public int getElectronMin() {
        return this.electronMin;
    }

    public int getElectronMax() {
        return this.electronMax;
    }

    public int getBondCount() {
        return this.bondCount;
    }

    public void setElectronMin(int newElectronMin) {
        matcher.getLogOut().addChange(this.createElectronPoolStateReverter());
        this.electronMin = newElectronMin;
    }

    public void setElectronMax(int newelectronMax) {
        matcher.getLogOut().addChange(this.createElectronPoolStateReverter());
        this.electronMax = newelectronMax;
    }

    public void setBondCount(int newbondCount) {
        matcher.getLogOut().addChange(this.createElectronPoolStateReverter());
        this.bondCount = newbondCount;
    }

    /**
     * The snapshot is taken when the reverter is created, before the field changes. Reverting it
     * therefore restores the values from just before the setter ran.
     */
    private RegionMatchingLogger.RevertibleRegionMatchingChange createElectronPoolStateReverter() {
        final int[] state = this.saveState();
        return () -> this.loadState(state);
    }

    /**
     * The order is bondCount, electronMin, electronMax, and loadState reads the values back in
     * that same order.
     */
    public int[] saveState() {
        return new int[]{this.bondCount, this.electronMin, this.electronMax};
    }

    public void loadState(int[] savedState) {
        this.bondCount = savedState[0];
        this.electronMin = savedState[1];
        this.electronMax = savedState[2];
    }


}
