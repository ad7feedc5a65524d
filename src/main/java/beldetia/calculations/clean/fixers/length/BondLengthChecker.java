/*
 * Flags bonds whose 2D length departs from an expected length, and separately records bonds of
 * near-zero length. collectWrongConnectionLengths fills both sets into a Result, which
 * BondLengthFixer later reads. check runs it with CC_LENGTH and passes only when no bond is
 * flagged.
 */
package beldetia.calculations.clean.fixers.length;

import beldetia.calculations.clean.fixers.interfaces.BondCheckerResult;
import beldetia.calculations.clean.fixers.interfaces.Checker;
import beldetia.calculations.clean.fixers.util.FixerUtil;
import beldetia.calculations.clean.fixers.util.SetWithBitSet;
import beldetia.calculations.interfaces.BasicStructure;
import beldetia.calculations.interfaces.Structure2D;

import java.util.BitSet;
import java.util.Set;

public final class BondLengthChecker<T extends BasicStructure & Structure2D> implements Checker<T> {
    private static final double CC_LENGTH = 1.54;
    private static final double EPSILON_ZERO_LENGTH = 0.01;

    public static <T extends Structure2D & BasicStructure> Result<T> collectWrongConnectionLengths(T structure, double expectedBondLength) {
        Set<Integer> invalidBonds = new SetWithBitSet(structure.getConnectionCount());
        final double expectedBondLengthSqr = expectedBondLength * expectedBondLength;
        // The tolerance is 2% of the squared expected length and is applied to squared lengths:
        // for 1.54, expectedBondLengthSqr is 2.3716 and epsilon is 0.047432, so lengths from about
        // 1.5245 to 1.5553 are accepted.
        final double epsilon = 0.02 * expectedBondLengthSqr;
        BitSet zeroLengthBonds = new BitSet(structure.getConnectionCount());

        for(int i = 0; i < structure.getConnectionCount(); ++i) {
            // Bonds for which FixerUtil.isConnectedToMultiCenter returns true are neither flagged
            // nor marked as zero-length.
            if (!FixerUtil.isConnectedToMultiCenter(structure, i)) {
                double bondLengthSquare = FixerUtil.getBondLengthSquare(structure, i);
                // This threshold is compared against a squared length, so any bond shorter than
                // 0.1 is marked; the two tests are independent, so such a bond can also land in
                // invalidBonds.
                if (bondLengthSquare < EPSILON_ZERO_LENGTH) {
                    zeroLengthBonds.set(i);
                }

                if (Math.abs(bondLengthSquare - expectedBondLengthSqr) > epsilon) {
                    invalidBonds.add(i);
                }
            }
        }

        return new Result<T>(structure, invalidBonds, expectedBondLength, zeroLengthBonds);
    }

    @Override
    public boolean check(T structure) {
        final Result<T> result = collectWrongConnectionLengths(structure, CC_LENGTH);
        return result.getInvalidBonds().isEmpty();
    }

    public final static class Result<T extends BasicStructure & Structure2D> implements BondCheckerResult<T> {
        private final T structure;
        private final Set<Integer> invalidBonds;
        private final double expectedBondLength;
        private final BitSet zeroLengthBonds;

        /**
         * The constructor is private, so a Result comes only from collectWrongConnectionLengths.
         */
        private Result(T structure, Set<Integer> invalidBonds, double expectedBondLength, BitSet zeroLengthBonds) {
            this.structure = structure;
            this.invalidBonds = invalidBonds;
            this.expectedBondLength = expectedBondLength;
            this.zeroLengthBonds = zeroLengthBonds;
        }

        /**
         * Package-private; BondLengthFixer.isFixPossible reads it to refuse a fix when any bond
         * has zero length.
         */
        BitSet getZeroLengthBonds() {
            return zeroLengthBonds;
        }

        public Set<Integer> getInvalidBonds() {
            return invalidBonds;
        }

        public T getStructure() {
            return structure;
        }

        public double getExpectedBondLength() {
            return expectedBondLength;
        }
    }
}
