package com.beldetia.search.stereo;

/**
 * Decides whether a query and a target double bond stereo match under a stereo search type.
 * <p>
 * Local matching reads the table as is, with both values referring to corresponding ligands.
 * A double bond whose ligands are symmetric has no real configuration, so CIS and TRANS (and
 * NON_CIS and NON_TRANS) are equivalent on it: the comprehensive model takes the symmetry of the
 * target bond into account, the global model that of both bonds. A value that is not known
 * (null) is read as NONE.
 * <p>
 * Query rows of the tables (target columns listed as matching):
 * <pre>
 *  query     | SPECIFIC                 | EXACT     | DIASTEREOMER
 *  CIS       | CIS, NON_TRANS, UNSPEC   | CIS       | TRANS, NONE
 *  TRANS     | TRANS, NON_CIS, UNSPEC   | TRANS     | CIS, NONE
 *  NON_CIS   | TRANS, NON_CIS, UNSPEC   | NON_CIS   | NON_TRANS, NONE
 *  NON_TRANS | CIS, NON_TRANS, UNSPEC   | NON_TRANS | NON_CIS, NONE
 *  UNSPEC    | all                      | UNSPEC    | UNSPEC
 *  NONE      | all                      | all       | all
 * </pre>
 * ENANTIOMER uses the SPECIFIC table, IGNORED matches everything.
 */
public final class DoubleBondStereoMatchTable {

    private static final DoubleBondStereo[] ALL = DoubleBondStereo.values();

    private static final DoubleBondStereoMatchTable TABLE_IGNORED = new DoubleBondStereoMatchTable()
            .allowAll(ALL);

    private static final DoubleBondStereoMatchTable TABLE_SPECIFIC = new DoubleBondStereoMatchTable()
            .allow(DoubleBondStereo.CIS, DoubleBondStereo.CIS, DoubleBondStereo.NON_TRANS, DoubleBondStereo.UNSPEC)
            .allow(DoubleBondStereo.TRANS, DoubleBondStereo.TRANS, DoubleBondStereo.NON_CIS, DoubleBondStereo.UNSPEC)
            .allow(DoubleBondStereo.NON_CIS, DoubleBondStereo.TRANS, DoubleBondStereo.NON_CIS, DoubleBondStereo.UNSPEC)
            .allow(DoubleBondStereo.NON_TRANS, DoubleBondStereo.CIS, DoubleBondStereo.NON_TRANS, DoubleBondStereo.UNSPEC)
            .allowAll(DoubleBondStereo.UNSPEC, DoubleBondStereo.NONE);

    private static final DoubleBondStereoMatchTable TABLE_EXACT = new DoubleBondStereoMatchTable()
            .allow(DoubleBondStereo.CIS, DoubleBondStereo.CIS)
            .allow(DoubleBondStereo.TRANS, DoubleBondStereo.TRANS)
            .allow(DoubleBondStereo.NON_CIS, DoubleBondStereo.NON_CIS)
            .allow(DoubleBondStereo.NON_TRANS, DoubleBondStereo.NON_TRANS)
            .allow(DoubleBondStereo.UNSPEC, DoubleBondStereo.UNSPEC)
            .allowAll(DoubleBondStereo.NONE);

    private static final DoubleBondStereoMatchTable TABLE_DIASTEREOMER = new DoubleBondStereoMatchTable()
            .allow(DoubleBondStereo.CIS, DoubleBondStereo.TRANS, DoubleBondStereo.NONE)
            .allow(DoubleBondStereo.TRANS, DoubleBondStereo.CIS, DoubleBondStereo.NONE)
            .allow(DoubleBondStereo.NON_CIS, DoubleBondStereo.NON_TRANS, DoubleBondStereo.NONE)
            .allow(DoubleBondStereo.NON_TRANS, DoubleBondStereo.NON_CIS, DoubleBondStereo.NONE)
            .allow(DoubleBondStereo.UNSPEC, DoubleBondStereo.UNSPEC)
            .allowAll(DoubleBondStereo.NONE);

    /**
     * table[q][t] is true if query code q matches target code t locally.
     */
    private final boolean[][] table = new boolean[DoubleBondStereo.SIZE][DoubleBondStereo.SIZE];

    private DoubleBondStereoMatchTable() {
    }

    private DoubleBondStereoMatchTable allow(DoubleBondStereo query, DoubleBondStereo... targets) {
        for (DoubleBondStereo t : targets) {
            table[query.getCode()][t.getCode()] = true;
        }
        return this;
    }

    private DoubleBondStereoMatchTable allowAll(DoubleBondStereo... queries) {
        for (DoubleBondStereo q : queries) {
            allow(q, ALL);
        }
        return this;
    }

    public static DoubleBondStereoMatchTable get(StereoSearchType stereoSearchType) {
        switch (stereoSearchType) {
            case SPECIFIC:
            case ENANTIOMER:
                return TABLE_SPECIFIC;
            case EXACT:
                return TABLE_EXACT;
            case DIASTEREOMER:
                return TABLE_DIASTEREOMER;
            case IGNORED:
                return TABLE_IGNORED;
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    public boolean getLocalMatching(DoubleBondStereo qStereo, DoubleBondStereo tStereo) {
        return table[code(qStereo)][code(tStereo)];
    }

    public boolean getComprehensiveMatching(DoubleBondStereo qStereo, DoubleBondStereo tStereo,
            LigandStructure tSymmetry) {
        return getGlobalMatching(qStereo, LigandStructure.ASYMMETRIC, tStereo, tSymmetry);
    }

    public boolean getGlobalMatching(DoubleBondStereo qStereo, LigandStructure qSymmetry, DoubleBondStereo tStereo,
            LigandStructure tSymmetry) {
        boolean qSymmetric = qSymmetry == LigandStructure.SYMMETRIC;
        boolean tSymmetric = tSymmetry == LigandStructure.SYMMETRIC;
        return getLocalMatching(qStereo, tStereo)
                || tSymmetric && getLocalMatching(qStereo, opposite(tStereo))
                || qSymmetric && (getLocalMatching(opposite(qStereo), tStereo)
                        || tSymmetric && getLocalMatching(opposite(qStereo), opposite(tStereo)));
    }

    private static int code(DoubleBondStereo stereo) {
        return stereo == null ? DoubleBondStereo.NONE.getCode() : stereo.getCode();
    }

    private static DoubleBondStereo opposite(DoubleBondStereo stereo) {
        if (stereo == null) {
            return null;
        }
        switch (stereo) {
            case CIS:
                return DoubleBondStereo.TRANS;
            case TRANS:
                return DoubleBondStereo.CIS;
            case NON_CIS:
                return DoubleBondStereo.NON_TRANS;
            case NON_TRANS:
                return DoubleBondStereo.NON_CIS;
            default:
                return stereo;
        }
    }
}
