package beldetia.core;

/**
 * Chemical constants: atomic numbers of the elements and their position in the
 * periodic table.
 * {@link beldetia.struc.PeriodicSystem} extends it.
 */
public class ChemConst {
    public static final int H = 1, He = 2, Li = 3, Be = 4, B = 5, C = 6, N = 7, O = 8, F = 9, Ne = 10,
            Na = 11, Mg = 12, Al = 13, Si = 14, P = 15, S = 16, Cl = 17, Ar = 18, K = 19, Ca = 20,
            Sc = 21, Ti = 22, V = 23, Cr = 24, Mn = 25, Fe = 26, Co = 27, Ni = 28, Cu = 29, Zn = 30,
            Ga = 31, Ge = 32, As = 33, Se = 34, Br = 35, Kr = 36, Rb = 37, Sr = 38, Y = 39, Zr = 40,
            Nb = 41, Mo = 42, Tc = 43, Ru = 44, Rh = 45, Pd = 46, Ag = 47, Cd = 48, In = 49, Sn = 50,
            Sb = 51, Te = 52, I = 53, Xe = 54, Cs = 55, Ba = 56, La = 57, Ce = 58, Pr = 59, Nd = 60,
            Pm = 61, Sm = 62, Eu = 63, Gd = 64, Tb = 65, Dy = 66, Ho = 67, Er = 68, Tm = 69, Yb = 70,
            Lu = 71, Hf = 72, Ta = 73, W = 74, Re = 75, Os = 76, Ir = 77, Pt = 78, Au = 79, Hg = 80,
            Tl = 81, Pb = 82, Bi = 83, Po = 84, At = 85, Rn = 86, Fr = 87, Ra = 88, Ac = 89, Th = 90,
            Pa = 91, U = 92, Np = 93, Pu = 94, Am = 95, Cm = 96, Bk = 97, Cf = 98, Es = 99, Fm = 100,
            Md = 101, No = 102, Lr = 103, Rf = 104, Db = 105, Sg = 106, Bh = 107, Hs = 108, Mt = 109,
            Ds = 110, Rg = 111, Cn = 112, Nh = 113, Fl = 114, Mc = 115, Lv = 116, Ts = 117, Og = 118;

    /** Atomic number of the last element of each period. */
    private static final int[] PERIOD_END = {2, 10, 18, 36, 54, 86, 118};

    /**
     * Gets the column (group number 1-18) of an element in the periodic table.
     * Lanthanides and actinides belong to column 3.
     *
     * @param z atomic number
     * @return the column from 1 to 18, or 0 if z is not an element
     */
    public static int getColumn(int z) {
        if (z < 1 || z > 118) {
            return 0;
        }
        if (z == 1) {
            return 1;
        }
        if (z == 2) {
            return 18;
        }
        int period = 1;
        while (z > PERIOD_END[period]) {
            period++;
        }
        int start = PERIOD_END[period - 1] + 1;
        int pos = z - start; // 0-based position in the period
        int len = PERIOD_END[period] - start + 1;
        if (len == 8) {
            // groups 1, 2, 13-18
            return pos < 2 ? pos + 1 : pos + 11;
        }
        if (len == 18) {
            return pos + 1;
        }
        // 32 elements: 2 s-block, 15 lanthanides/actinides in column 3, then groups 4-18
        if (pos < 2) {
            return pos + 1;
        }
        if (pos < 17) {
            return 3;
        }
        return pos - 13;
    }
}
