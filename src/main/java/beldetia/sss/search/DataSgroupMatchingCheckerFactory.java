package beldetia.sss.search;

import java.util.Objects;

/**
 * Creates the Data Sgroup matching checkers of the match modes:
 * <ul>
 * <li>0: Data Sgroups are ignored,
 * <li>1: the data of each query Data Sgroup must equal the data of a target Data Sgroup of the
 * same field name on the matched atom; a field name the target has nowhere is accepted,
 * <li>2: equality: the Data Sgroups of the field names compared on matched atoms must be the same
 * with the same data on both sides.
 * </ul>
 */
public final class DataSgroupMatchingCheckerFactory {

    private static final DataSgroupMatchingChecker IGNORE = new DataSgroupMatchingChecker() {
        @Override
        public boolean isMatching(String queryData, String targetData) {
            return true;
        }

        @Override
        public boolean isMissingTargetFieldAccepted() {
            return true;
        }

        @Override
        public boolean isSymmetric() {
            return false;
        }
    };

    private static final DataSgroupMatchingChecker QUERY_DATA = new EqualDataChecker(true, false);

    private static final DataSgroupMatchingChecker EQUAL_DATA = new EqualDataChecker(false, true);

    private DataSgroupMatchingCheckerFactory() {
    }

    /**
     * @param matchMode the match mode (0, 1 or 2)
     * @return the checker of the mode
     * @throws IllegalArgumentException for an unknown mode
     */
    public static DataSgroupMatchingChecker getChecker(int matchMode) {
        return switch (matchMode) {
            case 0 -> IGNORE;
            case 1 -> QUERY_DATA;
            case 2 -> EQUAL_DATA;
            default -> throw new IllegalArgumentException("Unknown Data Sgroup match mode: " + matchMode);
        };
    }

    /**
     * @return true if the checker ignores Data Sgroups
     */
    public static boolean isMatchingIgnore(DataSgroupMatchingChecker checker) {
        return checker == IGNORE;
    }

    private static final class EqualDataChecker implements DataSgroupMatchingChecker {
        private final boolean missingTargetFieldAccepted;
        private final boolean symmetric;

        EqualDataChecker(boolean missingTargetFieldAccepted, boolean symmetric) {
            this.missingTargetFieldAccepted = missingTargetFieldAccepted;
            this.symmetric = symmetric;
        }

        @Override
        public boolean isMatching(String queryData, String targetData) {
            return Objects.equals(trim(queryData), trim(targetData));
        }

        @Override
        public boolean isMissingTargetFieldAccepted() {
            return missingTargetFieldAccepted;
        }

        @Override
        public boolean isSymmetric() {
            return symmetric;
        }

        private static String trim(String s) {
            return s == null ? "" : s.trim();
        }
    }
}
