/*
 * Minimizes a function of n variables by a conjugate-gradient search. frprmin takes the gradient
 * from df, minimizes f along each direction with linmin, and builds the next direction from the
 * new gradient. linmin brackets a minimum on the line with mnbrak and narrows it with brent; both
 * evaluate points through f1dim. The start point array is moved in place. Iteration caps and an
 * elapsed-time limit bound the work.
 */
package beldetia.calculations.clean;

public class FRPRMinimalization {
    /**
     * Time_Limit is in milliseconds, counted from the start time passed to frprmin. Setting
     * Time_Check to false disables the check.
     */
    boolean Time_Check = true;
    long Time_Limit = 5000;
    boolean Debug = false;
    int ITMAX_frprmin = 300;
    int ITMAX_brent = 100;

    /**
     * GOLD is the growth ratio of successive bracketing steps. EPS keeps the relative tolerance
     * positive when both values are zero.
     */
    static double GOLD = 1.618034;
    static double EPS = 1.0E-10;

    /**
     * ftol is the relative tolerance on the change of f between line searches. iter[0] receives
     * the latest iteration index, and d is only passed on to df.
     */
    double frprmin(double[] p, double[][] dom, double ftol, int[] iter, double[] d, long itime) throws Exception {
        double fret = 0.0;
        double fp = f(p);
        int n = p.length;
        double[] g = new double[n];
        double[] h = new double[n];
        double[] xi = df(p, d);
        int j;
        // The first direction is steepest descent. g keeps the negated gradient, and h holds the
        // current direction.
        for (j = 0; j < n; j++) {
            g[j] = -xi[j];
            xi[j] = h[j] = g[j];
        }
        for (int i = 0; i < ITMAX_frprmin; i++) {
            // After more than Time_Limit ms since itime, i jumps to the cap. This iteration's line
            // search still runs, and then the loop ends.
            if (Time_Check && System.currentTimeMillis() - Time_Limit > itime) {
                if (Debug) {
                    System.err.println("Time limit reached in Optimization.");
                }
                i = ITMAX_frprmin;
            }
            iter[0] = i;
            fret = linmin(p, xi, dom);
            // Example: fret 10 and fp 10.0001 with ftol 1e-4 give 2e-4 < about 2e-3, so the search
            // stops.
            if (2.0 * Math.abs(fret - fp) < ftol * (Math.abs(fret) + Math.abs(fp) + EPS)) {
                return fret;
            }
            fp = f(p);
            xi = df(p, d);
            double gg = 0.0;
            double dgg = 0.0;
            for (j = 0; j < n; j++) {
                gg += g[j] * g[j];
                dgg += (xi[j] + g[j]) * xi[j];
            }
            // A zero previous gradient means a stationary point; this check also guards the
            // division below.
            if (gg == 0.0) {
                return fret;
            }
            // gam = sum((xi+g)*xi) / sum(g*g), with xi the new gradient. The next direction is the
            // negated gradient plus gam times the old direction.
            double gam = dgg / gg;
            for (j = 0; j < n; j++) {
                g[j] = -xi[j];
                xi[j] = h[j] = g[j] + gam * h[j];
            }
        }
        if (Debug) {
            System.err.println(" Iteration limit reached in frprmn");
        }
        return fret;
    }

    /**
     * On return, min has moved by the step found along xi, and xi holds that displacement. The
     * returned value is f at the new point.
     */
    double linmin(double[] min, double[] xi, double[][] dom) throws Exception {
        double TOL = 2.0E-10;
        int n = min.length;
        double[] pcom = new double[n];
        double[] xicom = new double[n];
        for (int j = 0; j < n; ++j) {
            pcom[j] = min[j];
            xicom[j] = xi[j];
        }
        double[] x = new double[3];
        double[] fx = new double[3];
        double[] xmintol = new double[2];
        x[0] = 0.0;
        x[1] = 1.0;
        // With dom set, the trial step is halved until f is a number: 1, 0.5, 0.25 and so on.
        while (dom != null && Double.isNaN(f1dim(x[1], pcom, xicom))) {
            x[1] /= 2.0;
        }
        xmintol[0] = 0.0;
        xmintol[1] = TOL;
        mnbrak(x, fx, pcom, xicom, dom);
        double ret = brent(x, xmintol, pcom, xicom);
        for (int i = 0; i < n; ++i) {
            xi[i] *= xmintol[0];
            min[i] += xi[i];
        }
        return ret;
    }

    double f1dim(final double x, final double[] pcom, final double[] xicom) throws Exception {
        final int n = pcom.length;
        final double[] xt = new double[n];
        for (int j = 0; j < n; ++j) {
            xt[j] = pcom[j] + x * xicom[j];
        }
        return this.f(xt);
    }

    /**
     * Extends x[0], x[1] to a bracket x[0], x[1], x[2]. The two points are first swapped if needed
     * so that f falls from x[0] to x[1]. The next point is then x[1] plus GOLD times the gap. For
     * example, if f falls from 0 to 1, x[2] is 2.618034.
     */
    void mnbrak(final double[] x, final double[] fx, final double[] pcom, final double[] xicom, final double[][] dom) throws Exception {
        final int GLIMIT = 100;
        final double TINY = 1.0E-20;
        double dum = 0.0;
        fx[0] = this.f1dim(x[0], pcom, xicom);
        fx[1] = this.f1dim(x[1], pcom, xicom);
        if (fx[1] > fx[0]) {
            dum = x[0];
            x[0] = x[1];
            x[1] = dum;
            dum = fx[1];
            fx[1] = fx[0];
            fx[0] = dum;
        }
        dum = FRPRMinimalization.GOLD;
        x[2] = x[1] + dum * (x[1] - x[0]);
        while (dom != null && Double.isNaN(fx[2] = this.f1dim(x[2], pcom, xicom))) {
            dum /= 2.0;
            x[2] = x[1] + dum * (x[1] - x[0]);
        }
        while (fx[1] > fx[2]) {
            final double r = (x[1] - x[0]) * (fx[1] - fx[2]);
            final double q = (x[1] - x[2]) * (fx[1] - fx[0]);
            // u is the vertex of the parabola through the three points. TINY keeps the denominator
            // nonzero while keeping the sign of q - r.
            double u = x[1] - ((x[1] - x[2]) * q - (x[1] - x[0]) * r) / (2.0 * sign(Math.max(Math.abs(q - r), TINY), q - r));
            // Parabolic steps may go at most 100 gaps of x[1] to x[2] beyond x[2].
            final double ulim = x[1] + GLIMIT * (x[2] - x[1]);
            double fu;
            if ((x[1] - u) * (u - x[2]) > 0.0) {
                fu = this.f1dim(u, pcom, xicom);
                if (fu < fx[2]) {
                    x[0] = x[1];
                    x[1] = u;
                    fx[0] = fx[1];
                    fx[1] = fu;
                    return;
                }
                if (fu > fx[1]) {
                    x[2] = u;
                    fx[2] = fu;
                    return;
                }
                u = x[2] + FRPRMinimalization.GOLD * (x[2] - x[1]);
                fu = this.f1dim(u, pcom, xicom);
            } else if ((x[2] - u) * (u - ulim) > 0.0) {
                fu = this.f1dim(u, pcom, xicom);
                if (fu < fx[2]) {
                    x[1] = x[2];
                    x[2] = u;
                    u = x[2] + FRPRMinimalization.GOLD * (x[2] - x[1]);
                    fx[1] = fx[2];
                    fx[2] = fu;
                    fu = this.f1dim(u, pcom, xicom);
                }
            } else if ((u - ulim) * (ulim - x[2]) >= 0.0) {
                u = ulim;
                fu = this.f1dim(u, pcom, xicom);
            } else {
                u = x[2] + FRPRMinimalization.GOLD * (x[2] - x[1]);
                fu = this.f1dim(u, pcom, xicom);
            }
            x[0] = x[1];
            x[1] = x[2];
            x[2] = u;
            fx[0] = fx[1];
            fx[1] = fx[2];
            fx[2] = fu;
        }
    }

    /**
     * Returns |a| with the sign of b, with zero counting as positive: sign(3, -0.5) is -3.
     */
    static double sign(double a, double b) {
        return (b >= 0.0) ? Math.abs(a) : (-Math.abs(a));
    }

    /**
     * a and b are the bracket ends, x the best point, w the second best, and v the previous w. A
     * parabolic step is kept only if it stays inside the bracket and is shorter than half the step
     * before last. The best abscissa goes into xmtol[0], and xmtol[1] is the relative tolerance.
     */
    double brent(double[] xx, double[] xmtol, double[] pcom, double[] xicom) throws Exception {
        double ZEPS = 1.0E-10;
        double CGOLD = 0.381966;
        double e = 0.0;
        double d = 0.0;
        int iter = 0;
        double a = Math.min(xx[0], xx[2]);
        double b = Math.max(xx[0], xx[2]);
        double v = xx[1];
        double w = v;
        double x = v;
        double fw;
        double fx;
        double fv = fx = (fw = f1dim(x, pcom, xicom));
        double xm = 0.0;
        while (iter < ITMAX_brent) {
            xm = 0.5 * (a + b);
            double tol1 = xmtol[1] * Math.abs(x) + ZEPS;
            double tol2 = 2.0 * tol1;
            if (Math.abs(x - xm) <= tol2 - 0.5 * (b - a)) {
                xmtol[0] = x;
                return (fx);
            }
            double u;
            if (Math.abs(e) > tol1) {
                double r = (x - w) * (fx - fv);
                double q = (x - v) * (fx - fw);
                double p = (x - v) * q - (x - w) * r;
                q = 2.0 * (q - r);
                if (q > 0.0) {
                    p = -p;
                }
                q = Math.abs(q);
                double etemp = e;
                e = d;
                if (Math.abs(p) >= Math.abs(0.5 * q * etemp) || p <= q * (a - x) || p >= q * (b - x)) {
                    // A golden-section step into the larger side. For a = 0, b = 1, x = 0.3: e =
                    // 0.7, and d is about 0.267.
                    d = CGOLD * (e = ((x >= xm) ? (a - x) : (b - x)));
                } else {
                    d = p / q;
                    u = x + d;
                    if (u - a < tol2 || b - u < tol2) {
                        d = sign(tol1, xm - x);
                    }
                }
            } else {
                d = CGOLD * (e = ((x >= xm) ? (a - x) : (b - x)));
            }
            // Steps shorter than tol1 are lengthened to tol1, so each evaluation moves x.
            u = ((Math.abs(d) >= tol1) ? (x + d) : (x + sign(tol1, d)));
            double fu = f1dim(u, pcom, xicom);
            if (fu <= fx) {
                if (u >= x) {
                    a = x;
                } else {
                    b = x;
                }
                v = w;
                w = x;
                x = u;
                fv = fw;
                fw = fx;
                fx = fu;
            } else {
                if (u < x) {
                    a = u;
                } else {
                    b = u;
                }
                if (fu <= fw || w - x < EPS) {
                    v = w;
                    w = u;
                    fv = fw;
                    fw = fu;
                } else if (fu <= fv || v == x || v == w) {
                    v = u;
                    fv = fu;
                }
            }
            ++iter;
        }
        xmtol[0] = x;
        if (Debug) {
            System.err.println("Iteration limit reached in brent");
        }
        return fx;
    }

    double f(double[] x) throws Exception {
        return 0.0;
    }

    double[] df(double[] x, final double[] d) {
        return new double[x.length];
    }

}
