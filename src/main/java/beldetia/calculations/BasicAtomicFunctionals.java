/*
 * Holds only public static int constants that name functional group types, with no methods or
 * state, so callers compare a group code against these names. The values fall into loosely ordered
 * blocks rather than one sorted sequence. Several numbers are shared by two names, so a code alone
 * cannot always be mapped back to a single constant.
 */
package beldetia.calculations;

/**
 * Integer codes identifying functional group types.
 */
public class BasicAtomicFunctionals {


    /**
     * Codes 1 to 3 form a small block. The rest of this block is spaced mostly in steps of one
     * hundred from 100 to 2155, with in-between values such as 250, 350 or 1550 placed next to the
     * code whose name they extend.
     */
    public static final int KETO = 1;
    public static final int ESTER = 2;
    public static final int ALKOXY = 3;
    public static final int NO2 = 100;
    public static final int CONH2 = 200;
    public static final int PRECONH2 = 250;
    public static final int CARBOXYL = 300;
    public static final int PRECARBOXYL = 350;
    public static final int CYANO = 400;
    public static final int PhCONH2 = 500;
    public static final int CARBAMOYL = 600;
    public static final int PhCARBAMOYL = 700;
    public static final int RNHSO2 = 800;
    public static final int ROH = 900;
    public static final int RNH2 = 950;
    public static final int ROR = 1000;
    public static final int ArOAr = 1100;
    public static final int RNO = 1200;
    public static final int ARNO2 = 1300;
    public static final int HALOGEN = 1400;
    public static final int AMIDINE = 1500;
    public static final int PREAMIDINE = 1550;
    public static final int GUANIDINE = 1600;
    public static final int IMIDLIKE = 1700;
    public static final int OXYM = 1800;
    public static final int HYDRAZIDE = 1820;
    public static final int OXYM_ESTER = 1830;
    public static final int ETIN = 1840;
    public static final int PYRCATION = 1870;
    public static final int YLIDE = 1880;
    public static final int YLIDENO2 = 1890;
    public static final int YLIDE_TMAO = 1900;
    public static final int RNH3 = 1990;
    public static final int CX3 = 2000;
    public static final int CX2 = 2100;
    public static final int PYRIDINE = 2150;
    public static final int PYRROLEN = 2155;

    /**
     * This second compact block uses the consecutive codes 10 to 25, which collide neither with 1
     * to 3 above nor with any later constant.
     */
    public static final int CARBAMIDE = 10;
    public static final int THIOAMIDE = 11;
    public static final int THIOCARBAMIDE = 12;
    public static final int AMIDE = 13;
    public static final int COOR = 14;
    public static final int ARNHCOOR = 15;
    public static final int RNHCOOR = 16;
    public static final int CARBACID = 17;
    public static final int THIOKETO = 18;
    public static final int SULFATEESTER = 19;
    public static final int PHOSPHATEESTER = 20;
    public static final int OKETO = 21;
    public static final int CSOR = 22;
    public static final int AROR = 23;
    public static final int ARACYANO = 24;
    public static final int ARAX = 25;


    /**
     * From here on the codes no longer ascend, and some of them reuse numbers already assigned in
     * the first block.
     */
    public static final int SULFONAMIDE  =   850;
    public static final int PRE_AMIDE = 870;
    public static final int DIAZA = 875;
    public static final int ANILINELIKE = 880;
    public static final int RNO_PLUS = 2200;
    public static final int VINIL = 2500;
    public static final int COORDINATIVE = 2900;
    public static final int CR3 = 2905;
    public static final int ETENE = 2907;
    public static final int IMIDAZOLE = 2152;
    public static final int CR3_SEMI = 2300;
    public static final int PRE_PYRIDINE = 2350;
    public static final int RCSNHR = 309;
    public static final int RCONHR = 409;
    public static final int RCONHCOR = 410;
    public static final int RNHCONHR = 411;
    public static final int SEMIARAESTHER = 412;
    public static final int RCONHCNR = 701;
    public static final int RCOSH = 43;
    public static final int SEMIARACARBAZID = 420;
    public static final int ALDEHYDE = 421;
    public static final int RSO2 = 422;
    /**
     * ESTER_ROR shares 500 with PhCONH2. In the same way NITRONICACID and CARBAMOYL share 600,
     * RSO3H and PhCARBAMOYL share 700, PRE_RSO2 and RNHSO2 share 800, PROTONATED and ROH share
     * 900, PHENOLLIKE and RNH2 share 950, DEPROTONATED and ROR share 1000, and ARA_KETO and ArOAr
     * share 1100. A Java switch over these codes therefore cannot list both names of such a pair
     * as separate case labels.
     */
    public static final int ESTER_ROR = 500;
    public static final int ArNH2 = 550;
    public static final int ArNHAr = 570;
    public static final int ARAN_R = 572;
    public static final int NITROACID = 580;
    public static final int NITRONICACID = 600;
    public static final int NITRONATE = 610;
    public static final int PRE_NITRONATE = 620;
    public static final int RSO3H = 700;
    public static final int PRE_SO3H = 735;
    public static final int PRE_RSO2 = 800;
    public static final int PHOSPHINIC = 805;
    public static final int PROTONATED = 900;
    public static final int PHENOLLIKE = 950;
    public static final int PRE_PYRIDONE = 960;
    public static final int DEPROTONATED = 1000;
    public static final int ARA_KETO = 1100;
    public static final int YLIDE_RNO = 1950;
    public static final int H3PO4 = 3000;
    public static final int ISOCYANATE = 3010;
    public static final int ISOCYANIDE = 3100;
    public static final int PRE_ISOCYANIDE = 3111;
    /**
     * PRIMER, SECUNDER and TERTIER take the consecutive codes 780 to 782, placed between other
     * blocks.
     */
    public static final int PRIMER = 780;
    public static final int SECUNDER = 781;
    public static final int TERTIER = 782;
    public static final int KETENEROOT = 3200;
    public static final int SEMI_RSO2 = 3500;
    public static final int DIAZONIUM_CATION = 3600;
    public static final int DIAZOMETHAN = 3650;
    public static final int PRE_HYDROXAMIACID = 3670;
    public static final int PRE_HYDROXAMIACID_OR = 3680;
    public static final int HYDROXAMIACID = 3690;
    public static final int HYDROXAMIACID_OR = 3700;
    public static final int ARADIAZA = 3800;
    public static final int PYRRNO = 4000;
    public static final int ACETONLIKE = 4500;
    public static final int NMEPYRCATION = 5000;
    public static final int AZIDE = 6000;
    public static final int AZIDONIUM = 6500;
    public static final int PROTONATED_NO2 = 7000;
    public static final int PROTONATED_PYRRNO = 7200;
    public static final int PROTONATED_TMAO = 7500;
    public static final int PROTONATED_ISOCYANIDE = 7525;
    public static final int ISOSTER_AMIDE = 7800;
    public static final int ISOSTER_PhAMIDE = 7850;
    public static final int ISOSTER = 8000;
    public static final int ISOSTER_ESTER = 8100;
    public static final int PRE_ISOSTER = 9000;

    /**
     * The last block uses codes 9500 to 9900, above every other value in the class.
     */
    public static final int LPDONOR = 9500;
    public static final int PRE_SULFIMIDE = 9700;
    public static final int SULFOXIMINE = 9730;
    public static final int SULFONIMIDOAMIDE = 9740;
    public static final int ALINHR = 9800;
    public static final int PRE_ARANHR = 9850;
    public static final int PRE_RNHSO2 = 9900;

}// class
