/*
 * Provides, for each stereo search type, a rule deciding whether a query atom's enhanced stereo
 * group type may match a target atom's. There are three shared, stateless instances, and get picks
 * one by search type. The ignore rule accepts every pair. The exact rule needs equal types. The
 * default rule ranks ABS below OR below AND and lets a query match a target of the same or lower
 * rank. Under both the exact and default rules, NONE on either side matches.
 */
package com.beldetia.search.stereo;

import java.util.List;

public abstract class EnhancedStereoMatchTable {

    /**
     * Accepts every pair, including NONE against anything.
     */
    private static final EnhancedStereoMatchTable tableIgnore = new EnhancedStereoMatchTable() {
        @Override
        public boolean isMatching(EnhancedStereoGroupType queryType, EnhancedStereoGroupType targetType) {
            return true;
        }
    };

    /**
     *      | query \ target | NONE | ABS  | OR   | AND  |
     *      ------------------------------------------------
     *      |     NONE       |  T   |   T  |   T  |   T  |
     *      |     ABS        |  T   |   T  |   F  |   F  |
     *      |     OR         |  T   |   F  |   T  |   F  |
     *      |     AND        |  T   |   F  |   F  |   T  |
     */
    private static final EnhancedStereoMatchTable tableExact = new EnhancedStereoMatchTable() {
        @Override
        public boolean isMatching(EnhancedStereoGroupType queryType, EnhancedStereoGroupType targetType) {
            return queryType == EnhancedStereoGroupType.NONE
                    || targetType == EnhancedStereoGroupType.NONE
                    || queryType == targetType;
        }
    };

    /**
     *      | query \ target | NONE | ABS  | OR   | AND  |
     *      ------------------------------------------------
     *      |     NONE       |  T   |   T  |   T  |   T  |
     *      |     ABS        |  T   |   T  |   F  |   F  |
     *      |     OR         |  T   |   T  |   T  |   F  |
     *      |     AND        |  T   |   T  |   T  |   T  |
     */
    private static final EnhancedStereoMatchTable tableDefault = new EnhancedStereoMatchTable() {
        // indexOf gives ABS 0, OR 1, AND 2; NONE is absent but never reaches indexOf because the
        // earlier checks short-circuit.
        private static final List<EnhancedStereoGroupType> ORDER = List.of(EnhancedStereoGroupType.ABS, EnhancedStereoGroupType.OR,
                EnhancedStereoGroupType.AND);

        @Override
        public boolean isMatching(EnhancedStereoGroupType queryType,
                                  EnhancedStereoGroupType targetType) {
            // Example: query OR (1) against target ABS (0) gives 1 >= 0, true; query ABS against
            // target OR gives 0 >= 1, false.
            return queryType == EnhancedStereoGroupType.NONE
                    || targetType == EnhancedStereoGroupType.NONE
                    || ORDER.indexOf(queryType) >= ORDER.indexOf(targetType);
        }
    };

    /**
     * SPECIFIC, DIASTEREOMER and ENANTIOMER share the default ranking; a constant not listed here
     * throws IncompatibleClassChangeError.
     */
    public static EnhancedStereoMatchTable get(StereoSearchType stereoSearchType) {
        EnhancedStereoMatchTable retval;
        switch (stereoSearchType) {
            case SPECIFIC:
            case DIASTEREOMER:
            case ENANTIOMER:
                retval = EnhancedStereoMatchTable.tableDefault;
                break;
            case EXACT:
                retval = tableExact;
                break;
            case IGNORED:
                retval = tableIgnore;
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return retval;
    }

    public abstract boolean isMatching(EnhancedStereoGroupType queryType, EnhancedStereoGroupType targetType);
}
