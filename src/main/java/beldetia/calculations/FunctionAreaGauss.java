/*
 * Computes the area of a molecule's shadow on a plane as a sum of 2D Gaussians, for an optimizer
 * that varies the plane normal held in variables. setVariables rebuilds atomlist for each normal:
 * every atom is reset and projected, then added either with smooth scaling (add) or with hard
 * cutoffs (addSimple). Each accepted atom brings negative Product terms for its overlaps with
 * nodes already in the list. getFunctionValue sums the integrals over atomlist, and
 * getFunctionGradient differentiates that sum numerically. maxRadius, maxZ and
 * addCirclePointCoordinates measure or draw the extent of the projection.
 */
package beldetia.calculations;

import beldetia.marvin.modelling.struc.MolGeom;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.graphics.MPolyline;

import java.awt.Color;
import java.util.Vector;

import static beldetia.marvin.modelling.struc.MolGeom.normalize;
import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.sqrt;

class FunctionAreaGauss extends FunctionArea {
    /**
     * One Atom per molecule atom, in atom order; unlike atomlist it keeps atoms that were
     * rejected.
     */
    private final Atom atoms[];
    /**
     * Accepted atoms interleaved with their negative overlap Products; valid only for the values
     * last passed to setVariables.
     */
    private final Vector<Node> atomlist;
    private double distanceLimit = 2.9; // upper limit for the pairwise opt.
    private double distanceLimitThr = 0.1; // ratio of opt param. in the sum area contribution
    private double ratioLimit = 0.89; // upper limit for total optimization in the sum
    private double ratioLimitThr = 0.02; // ratio of optim param. in the sum area
    /**
     * Counts getFunctionGradient calls.
     */
    int step = 0;
    Molecule m;
    /**
     * Selects add when true and addSimple when false in setVariables.
     */
    boolean opt = true;

    class Atom extends Node {
        double xyz[];
        double pOrig;
        double aOrig;

        /**
         * With a = p / vdw², the plane integral p·π/a equals π·vdw², the atom's disc area; for vdw
         * 1.7, a ≈ 0.711 and the integral is about 9.08.
         */
        Atom(double xyz[], double vdw) {
            this.xyz = xyz;
            this.p = 2.05477;
            this.a = this.p / vdw / vdw;
            this.pOrig = p;
            this.aOrig = a;
            this.radius = vdw;
        }

        /**
         * Needed before each rebuild because add scales p in place when an atom nears the overlap
         * limit.
         */
        public void resetParameters() {
            this.p = pOrig;
            this.a = aOrig;
        }

        /**
         * Derives pxyz from the 3D xyz and the current variables, so setVariables must copy the
         * new values in first.
         */
        public void projectOnPlane() {
            MolGeom.parallelToPlaneUnnormalized(xyz, pxyz, variables);
        }

        public double integral2D() {
            return super.integral2D();
        }
    }

    private static class Node {
        double pxyz[] = new double[3];
        double a;
        double p;
        double radius;

        Node() { // Zero Gaussian
            super();
        }

        /**
         * Integral of p·exp(-a·d²) over the plane; it is negative for a Product.
         */
        public double integral2D() {
            return p * PI / a;
        }

        public double getA() {
            return a;
        }

        public double getP() {
            return p;
        }

        public double getDistSQ(Node a) {
            double abx = this.pxyz[0] - a.pxyz[0];
            double aby = this.pxyz[1] - a.pxyz[1];
            double abz = this.pxyz[2] - a.pxyz[2];
            return abx * abx + aby * aby + abz * abz;
        }

        public double getRadius() {
            return radius;
        }
    }

    private static class Product extends Node {
        /**
         * Gaussian product rule: exponents add, the centre is the a-weighted mean of both centres,
         * and the height is p1·p2·exp(-a1·a2·r²/a), negated so the term subtracts overlapped area.
         * r2 must be the squared projected distance.
         */
        Product(Node g1, Node g2, double r2) { // Product of gaussians
            this.a = g1.getA() + g2.getA();
            this.p = -1 * g1.getP() * g2.getP() * Math.exp(-g1.getA() * g2.getA() * (r2) / a);
            pxyz[0] = (g1.getA() * g1.pxyz[0] + g2.getA() * g2.pxyz[0]) / a;
            pxyz[1] = (g1.getA() * g1.pxyz[1] + g2.getA() * g2.pxyz[1]) / a;
            pxyz[2] = (g1.getA() * g1.pxyz[2] + g2.getA() * g2.pxyz[2]) / a;
            radius = sqrt(abs(p / a));
        }
    }

    /**
     * The four arguments replace the default distance and ratio limits.
     */
    FunctionAreaGauss(Molecule m, double df, double dft, double ratio, double ratiot) {
        super();
        this.m = m;
        atoms = new Atom[m.getAtomCount()];
        atomlist = new Vector<Node>();
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            double vdw = PeriodicSystem.getVanDerWaalsRadius(a.getAtno());
            atoms[i] = new Atom(new double[]{a.getX(), a.getY(), a.getZ()}, vdw);
        }
        this.distanceLimit = df;
        this.distanceLimitThr = dft;
        this.ratioLimit = ratio;
        this.ratioLimitThr = ratiot;
    }

    /**
     * Always returns true; each atom is tested only against nodes accepted before it, so the
     * result depends on atom order.
     */
    public boolean setVariables(double[] values) {
        MolGeom.arrayCopy(values, this.variables);
        atomlist.clear();
        for (int i = 0; i < atoms.length; i++) {
            atoms[i].resetParameters();
            atoms[i].projectOnPlane();
            if (opt) {
                add(atoms[i]);
            } else {
                addSimple(atoms[i]);
            }
        }
        return true;
    }

    private void add(Atom g) {
        int count = 0;
        // Freezing the size pairs g with earlier nodes, earlier Products included, but not with
        // the Products appended below.
        int max = atomlist.size();
        double overlap = 0;
        while (count < max) {
            Node gs = atomlist.get(count++);
            double rSQ = g.getDistSQ(gs);
            double r = sqrt(rSQ);
            double rlimit = (g.radius + gs.radius) * distanceLimit;
            // Pairwise optimization to avoid overlap by rejecting smaller areas
            double s = scale(r - rlimit, distanceLimitThr);
            // A Product is kept only when scale yields a positive factor, which then weights its
            // height.
            if (s > 0) {
                Product p = new Product(g, gs, rSQ);
                p.p *= s;
                overlap += p.integral2D();
                atomlist.add(p);
            }
        }

        // Total optimization to avoid overlap
        if (max > 0) { // latest atom minimal surface
            // rat is the share of g's own disc removed by its overlaps; the first atom has no
            // partners and is always kept.
            double rat = abs(overlap / g.integral2D());
            double s = scale(rat - ratioLimit, ratioLimitThr);
            if (s == 0) {  // reject if ratio > limit
                // Truncating to max drops the Products just appended, restoring the list as it was
                // before g.
                atomlist.setSize(max);
                return;
            } else if (s != 1) { // optimize if the ratio is nearly the limit
                // Products made for g occupy indices from max onward, so the cast holds.
                for (int i = max; i < atomlist.size(); i++) {
                    Product node = (Product) atomlist.elementAt(i);
                    node.p *= s;        // scales the area contribution
                }
                g.p *= s;
            }
        }
        atomlist.add(g);
    }

    /**
     * Hard-threshold variant: for radii 1.7 and 1.2 with limits 2.9 and 0.1, a Product is kept
     * below a distance of 8.51, and g is dropped outright, without partial scaling, when its ratio
     * exceeds ratioLimit + ratioLimitThr.
     */
    private void addSimple(Atom g) {
        int count = 0;
        int max = atomlist.size();
        double overlap = 0;
        while (count < max) {
            Node gs = atomlist.get(count++);
            double rSQ = g.getDistSQ(gs);
            double rlimit = (g.radius + gs.radius) * distanceLimit + distanceLimitThr;
            double rlimitSQ = rlimit * rlimit;
            // Pairwise optimization to avoid overlap by rejecting smaller areas
            if (rSQ < rlimitSQ) {
                Product p = new Product(g, gs, rSQ);
                overlap += p.integral2D();
                atomlist.add(p);
            }
        }

        // Total optimization to avoid overlap
        double rat = abs(overlap / g.integral2D());
        if (rat > ratioLimit + ratioLimitThr) {
            atomlist.setSize(max);
            return;
        }
        atomlist.add(g);
    }

    /**
     * Products are negative, so the sum is the disc area minus overlaps, times sign.
     */
    public double getFunctionValue() {
        double f = 0;
        for (Node node : atomlist) {
            f += node.integral2D() * sign;
        }
        return f;
    }

    int tot = 0;

    public double[] getFunctionGradient() {
        step++;
        // Fills the shared gradient array in place; the same array is returned on every call.
        getNumericDerivate(gradient);
        return gradient;
    }

    /**
     * For projected centres 3 apart with radii 1.7 and 1.2, a pair gives 2.95; the largest over
     * all pairs is returned, or -1 with fewer than two atoms.
     */
    double maxRadius() {
        double radius = -1;
        for (int i = 0; i < atoms.length - 1; i++) {
            for (int j = i + 1; j < atoms.length; j++) {
                double d = (sqrt(atoms[i].getDistSQ(atoms[j])) + atoms[i].radius + atoms[j].radius) / 2;
                if (radius == -1 || d > radius) {
                    radius = d;
                }
            }
        }
        return radius;
    }

    double maxZ() {
        // Normalizes variables in place so the dot product below measures extent along the plane
        // normal; returns -1 with fewer than two atoms.
        normalize(variables);
        double tmp[] = new double[3];
        double maxZ = -1;
        for (int i = 0; i < atoms.length - 1; i++) {
            for (int j = i + 1; j < atoms.length; j++) {
                MolGeom.minusVec(atoms[i].xyz, atoms[j].xyz, tmp);
                double d = abs(MolGeom.dot3D(tmp, variables)) + atoms[i].radius + atoms[j].radius;
                if (d > maxZ) {
                    maxZ = d;
                }
            }
        }
        return maxZ;
    }

    void addCirclePointCoordinates(MDocument md, Color c) {
        int pointsPerCircle = 40;
        double ci[] = new double[3];
        double cj[] = new double[3];
        double center[] = new double[3];
        double nnorm[] = new double[3];

        int imax = 0;
        int jmax = 0;
        double radius = -1;
        for (int i = 0; i < atoms.length - 1; i++) {
            for (int j = i + 1; j < atoms.length; j++) {
                double d = (sqrt(atoms[i].getDistSQ(atoms[j])) + atoms[i].radius + atoms[j].radius) / 2;
                if (d > radius) {
                    radius = d;
                    imax = i;
                    jmax = j;
                }
            }
        }
        // Add the circle defined by imax, jmax with pointsPerCircle
        double ri = atoms[imax].radius;
        double rj = atoms[jmax].radius;
        MolGeom.minusVec(atoms[imax].pxyz, atoms[jmax].pxyz, ci);
        double li = MolGeom.getLength(ci);
        MolGeom.arrayCopy(ci, cj);
        MolGeom.mul(ci, (li + ri) / li);
        MolGeom.mul(cj, -rj / li);
        MolGeom.plusVec(cj, atoms[jmax].pxyz, cj);
        MolGeom.plusVec(ci, atoms[jmax].pxyz, ci);
        MolGeom.plusVec(ci, cj, center);
        MolGeom.mul(center, 0.5);
        MolGeom.arrayCopy(variables, nnorm);
        MolGeom.normalize(nnorm);
        MolGeom.arrayCopy(ci, cj);
        double crds[][] = new double[1][];
        crds[0] = MolGeom.arrayCopy(ci);
        // About 40 segments per unit of radius; each step rotates the point by 2π/p about the axis
        // through center along the normalized variables.
        double p = pointsPerCircle * radius;
        double theta = 2 * PI / p;
        for (int i = 1; i < p; i++) {
            crds = MolGeom.rot(crds, theta, center[0], center[1], center[2], nnorm[0], nnorm[1], nnorm[2]);
            MPoint mp = new MPoint(cj[0], cj[1], cj[2]); // MPolyline uses MPoint as endpoints!
            MPoint mp2 = new MPoint(crds[0][0], crds[0][1], crds[0][2]);
            MPolyline l = new MPolyline(mp, mp2, c, c);
            md.addObject(l);
            MolGeom.arrayCopy(crds[0], cj);
        }
        // Closes the outline from the last rotated point back to the start ci.
        MPoint mp = new MPoint(cj[0], cj[1], cj[2]); // MPolyline uses MPoint as endpoints!
        MPoint mp2 = new MPoint(ci[0], ci[1], ci[2]);
        MPolyline l = new MPolyline(mp, mp2, c, c);
        md.addObject(l);
        MolGeom.arrayCopy(crds[0], cj);
    }
}
