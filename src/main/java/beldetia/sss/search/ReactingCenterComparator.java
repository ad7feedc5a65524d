package beldetia.sss.search;

import beldetia.struc.MolBond;

/**
 * Compares the reacting centre marks of bonds ({@link MolBond#REACTING_CENTER_MASK}): a query bond
 * with a mark matches only target bonds whose mark agrees with it. The marks hold a code in the
 * bits 0xf000: 1 reacting centre, 2 make or break, 3 change, 4 make and change, 5 not centre,
 * 6 no change, 7 unmapped. An unmarked target bond is taken as unchanged.
 */
class ReactingCenterComparator extends MolComparator {

    private static final int CENTER = 1;
    private static final int MAKE_OR_BREAK = 2;
    private static final int CHANGE = 3;
    private static final int MAKE_AND_CHANGE = 4;
    private static final int NOT_CENTER = 5;
    private static final int NO_CHANGE = 6;

    @Override
    public int isUsefulForQuery() {
        for (int i = 0; i < query.getBondCount(); i++) {
            if (mark(query.getBond(i)) != 0) {
                return USEFUL;
            }
        }
        return NOT_USEFUL;
    }

    @Override
    public boolean compareBonds(int bond1, int bond2) {
        int q = getOrigQueryBond(bond1);
        int t = getOrigTargetBond(bond2);
        if (q < 0 || t < 0) {
            return true;
        }
        int tm = mark(target.getBond(t));
        switch (mark(query.getBond(q))) {
            case 0:
                return true;
            case CENTER:
                return tm >= CENTER && tm <= MAKE_AND_CHANGE;
            case MAKE_OR_BREAK:
                return tm == MAKE_OR_BREAK || tm == MAKE_AND_CHANGE;
            case CHANGE:
                return tm == CHANGE || tm == MAKE_AND_CHANGE;
            case MAKE_AND_CHANGE:
                return tm == MAKE_AND_CHANGE;
            case NOT_CENTER:
            case NO_CHANGE:
                return tm == 0 || tm == NOT_CENTER || tm == NO_CHANGE;
            default:
                return tm == mark(query.getBond(q));
        }
    }

    private static int mark(MolBond b) {
        return (b.getFlags() & MolBond.REACTING_CENTER_MASK) >> 12;
    }
}
