package com.beldetia.search.stereo;

import beldetia.common.util.TernaryBoolean;

/**
 * Decides whether a query and a target tetrahedral parity match under a stereo search type.
 * <p>
 * Local matching reads the table as is; both parities must refer to the same ligand numbering.
 * A center whose ligands are symmetric has no real configuration, so its parity and the
 * opposite one are equivalent: the comprehensive model takes the symmetry of the target center
 * into account, the global model that of both centers. Without the symmetry information these
 * methods answer UNKNOWN when the symmetry would decide the match.
 * <p>
 * Query rows of the tables (target columns listed as matching):
 * <pre>
 *  query    | SPECIFIC              | EXACT         | DIASTEREOMER
 *  ODD      | ODD, NON_EVEN, WIGGLY | ODD           | EVEN, UNSPEC
 *  EVEN     | EVEN, NON_ODD, WIGGLY | EVEN          | ODD, UNSPEC
 *  WIGGLY   | WIGGLY                | WIGGLY        | WIGGLY
 *  UNSPEC   | all                   | UNSPEC, NONE  | UNSPEC, WIGGLY
 *  NON_ODD  | EVEN, NON_ODD, WIGGLY | NON_ODD       | NON_EVEN, UNSPEC
 *  NON_EVEN | ODD, NON_EVEN, WIGGLY | NON_EVEN      | NON_ODD, UNSPEC
 *  NONE     | all                   | all           | all
 * </pre>
 * ENANTIOMER uses the SPECIFIC table (inverting a whole molecule is left to the enhanced stereo
 * groups), IGNORED matches everything.
 */
public final class ParityMatchTable {

    private static final ParityMatchTable TABLE_IGNORED = new ParityMatchTable()
            .allowAll(Parity.values());

    private static final ParityMatchTable TABLE_SPECIFIC = new ParityMatchTable()
            .allow(Parity.ODD, Parity.ODD, Parity.NON_EVEN, Parity.WIGGLY)
            .allow(Parity.EVEN, Parity.EVEN, Parity.NON_ODD, Parity.WIGGLY)
            .allow(Parity.WIGGLY, Parity.WIGGLY)
            .allow(Parity.NON_ODD, Parity.EVEN, Parity.NON_ODD, Parity.WIGGLY)
            .allow(Parity.NON_EVEN, Parity.ODD, Parity.NON_EVEN, Parity.WIGGLY)
            .allowAll(Parity.UNSPEC, Parity.NONE);

    private static final ParityMatchTable TABLE_EXACT = new ParityMatchTable()
            .allow(Parity.ODD, Parity.ODD)
            .allow(Parity.EVEN, Parity.EVEN)
            .allow(Parity.WIGGLY, Parity.WIGGLY)
            .allow(Parity.UNSPEC, Parity.UNSPEC, Parity.NONE)
            .allow(Parity.NON_ODD, Parity.NON_ODD)
            .allow(Parity.NON_EVEN, Parity.NON_EVEN)
            .allowAll(Parity.NONE);

    private static final ParityMatchTable TABLE_DIASTEREOMER = new ParityMatchTable()
            .allow(Parity.ODD, Parity.EVEN, Parity.UNSPEC)
            .allow(Parity.EVEN, Parity.ODD, Parity.UNSPEC)
            .allow(Parity.WIGGLY, Parity.WIGGLY)
            .allow(Parity.UNSPEC, Parity.UNSPEC, Parity.WIGGLY)
            .allow(Parity.NON_ODD, Parity.NON_EVEN, Parity.UNSPEC)
            .allow(Parity.NON_EVEN, Parity.NON_ODD, Parity.UNSPEC)
            .allowAll(Parity.NONE);

    /**
     * table[q][t] is true if query parity code q matches target parity code t locally.
     */
    private final boolean[][] table = new boolean[Parity.SIZE][Parity.SIZE];

    private ParityMatchTable() {
    }

    private ParityMatchTable allow(Parity query, Parity... targets) {
        for (Parity t : targets) {
            table[query.getCode()][t.getCode()] = true;
        }
        return this;
    }

    private ParityMatchTable allowAll(Parity... queries) {
        for (Parity q : queries) {
            allow(q, Parity.values());
        }
        return this;
    }

    public static ParityMatchTable get(StereoSearchType stereoSearchType) {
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

    public boolean getLocalMatching(Parity qParity, Parity tParity) {
        return table[qParity.getCode()][tParity.getCode()];
    }

    public TernaryBoolean getComprehensiveMatching(Parity qParity, Parity tParity) {
        return decide(qParity, LigandStructure.ASYMMETRIC, tParity, null);
    }

    public boolean getComprehensiveMatching(Parity qParity, Parity tParity, LigandStructure tSymmetry) {
        return decide(qParity, LigandStructure.ASYMMETRIC, tParity, tSymmetry) == TernaryBoolean.TRUE;
    }

    public TernaryBoolean getGlobalMatching(Parity qParity, Parity tParity) {
        return decide(qParity, null, tParity, null);
    }

    public TernaryBoolean getGlobalMatching(Parity qParity, Parity tParity, LigandStructure tSymmetry) {
        return decide(qParity, null, tParity, tSymmetry);
    }

    public TernaryBoolean getGlobalMatching(Parity qParity, LigandStructure qSymmetry, Parity tParity) {
        return decide(qParity, qSymmetry, tParity, null);
    }

    public boolean getGlobalMatching(Parity qParity, LigandStructure qSymmetry, Parity tParity,
            LigandStructure tSymmetry) {
        return decide(qParity, qSymmetry, tParity, tSymmetry) == TernaryBoolean.TRUE;
    }

    /**
     * The group variants tell whether some query parity of the group can match some target
     * parity of the other group.
     */
    public boolean canMatchLocal(Parity[] qParityGroup, Parity[] tParityGroup) {
        for (Parity q : qParityGroup) {
            for (Parity t : tParityGroup) {
                if (getLocalMatching(q, t)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean canMatchComprehensive(Parity[] qParityGroup, Parity[] tParityGroup) {
        return canMatch(qParityGroup, LigandStructure.ASYMMETRIC, tParityGroup, null);
    }

    public boolean canMatchComprehensive(Parity[] qParityGroup, Parity[] tParityGroup, LigandStructure tSymmetry) {
        return canMatch(qParityGroup, LigandStructure.ASYMMETRIC, tParityGroup, tSymmetry);
    }

    public boolean canMatchGlobal(Parity[] qParityGroup, Parity[] tParityGroup) {
        return canMatch(qParityGroup, null, tParityGroup, null);
    }

    public boolean canMatchGlobal(Parity[] qParityGroup, Parity[] tParityGroup, LigandStructure tSymmetry) {
        return canMatch(qParityGroup, null, tParityGroup, tSymmetry);
    }

    public boolean canMatchGlobal(Parity[] qParityGroup, LigandStructure qSymmetry, Parity[] tParityGroup) {
        return canMatch(qParityGroup, qSymmetry, tParityGroup, null);
    }

    public boolean canMatchGlobal(Parity[] qParityGroup, LigandStructure qSymmetry, Parity[] tParityGroup,
            LigandStructure tSymmetry) {
        return canMatch(qParityGroup, qSymmetry, tParityGroup, tSymmetry);
    }

    private boolean canMatch(Parity[] qParityGroup, LigandStructure qSymmetry, Parity[] tParityGroup,
            LigandStructure tSymmetry) {
        for (Parity q : qParityGroup) {
            for (Parity t : tParityGroup) {
                if (decide(q, qSymmetry, t, tSymmetry) != TernaryBoolean.FALSE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null symmetry is not known yet: TRUE if the parities match even if that center is
     * asymmetric, FALSE if they do not match even if it is symmetric, UNKNOWN otherwise.
     */
    private TernaryBoolean decide(Parity q, LigandStructure qSymmetry, Parity t, LigandStructure tSymmetry) {
        if (matches(q, qSymmetry == LigandStructure.SYMMETRIC, t, tSymmetry == LigandStructure.SYMMETRIC)) {
            return TernaryBoolean.TRUE;
        }
        if (!matches(q, qSymmetry != LigandStructure.ASYMMETRIC, t, tSymmetry != LigandStructure.ASYMMETRIC)) {
            return TernaryBoolean.FALSE;
        }
        return TernaryBoolean.UNKNOWN;
    }

    private boolean matches(Parity q, boolean qSymmetric, Parity t, boolean tSymmetric) {
        return getLocalMatching(q, t)
                || tSymmetric && getLocalMatching(q, t.getOpposite())
                || qSymmetric && (getLocalMatching(q.getOpposite(), t)
                        || tSymmetric && getLocalMatching(q.getOpposite(), t.getOpposite()));
    }
}
