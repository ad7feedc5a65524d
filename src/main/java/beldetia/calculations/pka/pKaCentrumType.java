package beldetia.calculations.pka;

import beldetia.struc.Molecule;

/**
 * Finds the pKa centres of a molecule and names their types. A type name is the kind of the
 * centre (OH-ACID, SH-ACID, NH-ACID, CH-ACID, XH-ACID for the halogen acids, N-BASIC, O-BASIC,
 * P-BASIC, S-BASIC, C-BASIC) followed by the acidic or basic type code that
 * {@link IntrinsicIonization} gives the atom, for example "OH-ACID-3". The PKACENTERS lists hold
 * every name a kind can take; the correction files are indexed by the position in them.
 */
class pKaCentrumType {

    private static final int[] ACID_CODES = {-2, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
            15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36,
            37, 38, 39, 40, 41, 42, 99, 100, 120, 510, 520, 522};
    private static final int[] BASE_CODES = {-2, 200, 250, 500, 600, 1000, 2000};

    static final String[] PKACENTERS_OH_ACID = names("OH-ACID", ACID_CODES);
    static final String[] PKACENTERS_SH_ACID = names("SH-ACID", ACID_CODES);
    static final String[] PKACENTERS_NH_ACID = names("NH-ACID", ACID_CODES);
    static final String[] PKACENTERS_CH_ACID = names("CH-ACID", ACID_CODES);
    static final String[] PKACENTERS_XH_ACID = names("XH-ACID", ACID_CODES);
    static final String[] PKACENTERS_N_BASIC = names("N-BASIC", BASE_CODES);
    static final String[] PKACENTERS_O_BASIC = names("O-BASIC", BASE_CODES);
    static final String[] PKACENTERS_P_BASIC = names("P-BASIC", BASE_CODES);
    static final String[] PKACENTERS_S_BASIC = names("S-BASIC", BASE_CODES);
    static final String[] PKACENTERS_C_BASIC = names("C-BASIC", BASE_CODES);

    Molecule mol;
    Molecule molCopy;
    IntrinsicIonization pkalc;
    int atomCount;
    /** Atom index of each centre. */
    int[] centerIndex;
    /** Type name of each centre, null if its kind is unknown. */
    String[] centerType;
    private int centerCount;

    private static String[] names(String kind, int[] codes) {
        String[] s = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            s[i] = kind + "-" + codes[i];
        }
        return s;
    }

    /**
     * Finds the centres of molCopy: an atom with an acidic pKa is an acidic centre, one with a
     * basic pKa a basic centre, and an atom with both is listed twice.
     */
    void calcpKaCenters() {
        pkalc = new IntrinsicIonization(molCopy);
        atomCount = molCopy.getAtomCount();
        centerIndex = new int[2 * atomCount];
        centerType = new String[2 * atomCount];
        centerCount = 0;
        if (pkalc.getCriticalErrorFlag()) {
            return;
        }
        for (int i = 0; i < atomCount; i++) {
            if (!Double.isNaN(pkalc.getAcidicpKa(i))) {
                String kind = getAcidKind(pkalc.pkaAcidType[i][5]);
                addCenter(i, kind == null ? null : kind + "-" + pkalc.pkaAcidType[i][0]);
            }
            if (!Double.isNaN(pkalc.getBasicpKa(i))) {
                String kind = getBaseKind(molCopy.getAtom(i).getAtno());
                addCenter(i, kind == null ? null : kind + "-" + pkalc.pkaBasicType[i][0]);
            }
        }
    }

    private void addCenter(int atom, String type) {
        centerIndex[centerCount] = atom;
        centerType[centerCount] = type;
        centerCount++;
    }

    private static String getAcidKind(int acidKind) {
        switch (acidKind) {
            case IntrinsicIonization.OHACID:
            case IntrinsicIonization.HEXAAQUA:
                return "OH-ACID";
            case IntrinsicIonization.NHACID:
                return "NH-ACID";
            case IntrinsicIonization.SHACID:
            case IntrinsicIonization.SH_Chg_ACID:
                return "SH-ACID";
            case IntrinsicIonization.CHACID:
                return "CH-ACID";
            case IntrinsicIonization.HALOACID:
                return "XH-ACID";
            default:
                return null;
        }
    }

    private static String getBaseKind(int atno) {
        switch (atno) {
            case 7:
                return "N-BASIC";
            case 8:
                return "O-BASIC";
            case 15:
                return "P-BASIC";
            case 16:
                return "S-BASIC";
            case 6:
                return "C-BASIC";
            default:
                return null;
        }
    }

    int getCenterCount() {
        return centerCount;
    }
}
