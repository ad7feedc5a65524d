package beldetia.calculations;

import beldetia.calculations.clean.Cleaner;
import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.modelling.linalg.GradientOptimization;
import beldetia.marvin.modelling.struc.MolGeom;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MPolyline;

import java.awt.Color;

/**
 * Calculates the minimal and the maximal projected surface area of a molecule.
 */
public class ProjectedSurfaceArea implements Licensable {

    /**
     * Copied molecule.
     */
    private Molecule molecule;

    /**
     * Options for molecule generation in 3D if it does not have coordinates.
     */
    private String generate3Dopts = "";

    /**
     * Environment for license check.
     */
    private String licenseEnvironment = "";

    /**
     * Function describing the projected surface area.
     */
    private FunctionAreaGauss function;

    /**
     * Distance limit parameter of the area function.
     */
    private double distanceLimit = 1.0;

    /**
     * Threshold for the distance limit parameter.
     */
    private double distanceLimitThr = 0.1;

    /**
     * Ratio limit parameter of the area function.
     */
    private double ratioLimit = 0.89;

    /**
     * Threshold for the ratio limit parameter.
     */
    private double ratioLimitThr = 0.02;

    /**
     * Surface area in the orientation of minimal projected surface area.
     */
    private double minArea;

    /**
     * Surface area in the orientation of maximal projected surface area.
     */
    private double maxArea;

    /**
     * Distance of the plane of the minimal projected surface area from origin
     * of the coordinate system.
     */
    private double minZ;

    /**
     * Distance of the plane of the maximal projected surface area from origin
     * of the coordinate system.
     */
    private double maxZ;

    /**
     * Vector normal to the plane of the minimal projected surface area.
     */
    double[] minV = new double[3];

    /**
     * Vector normal to the plane of the maximal projected surface area.
     */
    double[] maxV = new double[3];

    /**
     * Number of points on sphere for N scan.
     */
    private final int numberOfPoints = 100;

    /**
     * Accurate mode allows optimization of vector normals after N scan.
     */
    private boolean accurateMode = false;

    /**
     * Maximal distance of a point from the origin of the coordinate system measured in the orientation of the plane of maximal projected surface area.
     */
    private double maxRadius;

    /**
     * Maximal distance of a point from the origin of the coordinate system measured in the orientation of the plane of minimal projected surface area.
     */
    private double minRadius;

    /**
     * Checks the presence of license.
     *
     * @throws LicenseException if the license is invalid.
     */
    void checkLicense() throws LicenseException {
        // Throws when the "Geometry Plugin Group" license is missing for the current environment;
        // run() calls this before any scan.
        LicenseHandler.getInstance().checkLicense("Geometry Plugin Group", licenseEnvironment);
    }

    /**
     * Checks for Geometry Plugin license.
     *
     * @return true if Geometry Plugin license is present.
     */
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed("Geometry Plugin Group", licenseEnvironment);
    }

    /**
     * Sets the environment for license checking.
     *
     * @param env environment for license check.
     */
    @Override
    public void setLicenseEnvironment(final String env) {
        // Takes effect on the next license check, so set it before calling run().
        this.licenseEnvironment = env;
    }

    /**
     * Sets the molecule. If molecule has no coordinates then it is generated.
     *
     * @param molecule Molecule
     */
    public void setMolecule(Molecule molecule) {
        // Works on a clone, so the 3D cleaning below never changes the caller's molecule. This
        // must be called before run(); until then the function is null.
        this.molecule = molecule.cloneMoleculeWithDocument();
        if (this.molecule.getDim() != 3) {
            // Any molecule that is not 3D is cleaned into 3D with the current options. Set them
            // with setGenerate3Dopts before calling this method.
            Cleaner.clean(this.molecule, 3, this.generate3Dopts);
        }
        // The area function is built from the limit fields as they are now. Its parameters are
        // fixed until setMolecule is called again.
        function = new FunctionAreaGauss(this.molecule, this.distanceLimit, this.distanceLimitThr, this.ratioLimit, this.ratioLimitThr);
    }

    /**
     * Sets options for generating molecular geometry in 3D if molecule has no coordinates.
     *
     * @param generate3Dopts options for generating molecular geometry.
     */
    public void setGenerate3Dopts(String generate3Dopts) {
        this.generate3Dopts = generate3Dopts;
    }


    /**
     * Optimizes orientation.
     */
    private void optimize() {

        final GradientOptimization optimizer = new GradientOptimization(function);
        // Convergence is judged on an RMS gradient below 1.0, which is a loose limit.
        optimizer.setGradientRMSLimit(1.0);
        try {
            // The step counter is reset so that each optimization, for the max and then the min,
            // starts its own count.
            function.step = 0;
            optimizer.run();
            // A cancelled run returns the current variables without the convergence check.
            if (!function.isCancelled()) {
                if (!optimizer.isOptimizationConverged()) {
                    // An optimization that stops without converging and without being cancelled is
                    // reported as an unchecked exception.
                    throw new UnsupportedOperationException("[BUG] Optimization was not converged.");
                }
            }
        } catch (final GradientOptimization.GradientOptimizationException ex) {
            throw new UnsupportedOperationException(ex);
        }

    }

    /**
     * Searches minimal and maximal area on sphere surface.
     */
    private void scanN() {
        // -1 marks "no value yet". Projected areas are never negative, so the first sampled
        // direction always replaces it.
        minArea = -1;
        maxArea = -1;
        PointsOnSphere points = new PointsOnSphere(numberOfPoints);
        double[] vars = function.getVariables();
        while (points.hasNext()) {
            double[] angles = points.next();
            // Only directions with azimuth up to pi are sampled. A normal v and its opposite -v
            // project onto parallel planes and give the same area, so the other half would repeat
            // values.
            if (angles[1] <= Math.PI) {
                // Converts the polar angle (angles[0]) and azimuth (angles[1]) into a unit normal.
                // For example, (pi/2, 0) gives (1, 0, 0).
                vars[0] = Math.sin(angles[0]) * Math.cos(angles[1]);
                vars[1] = Math.sin(angles[0]) * Math.sin(angles[1]);
                vars[2] = Math.cos(angles[0]);
                function.setVariables(vars);
                final double value = function.getFunctionValue();
                if (minArea == -1 || value < minArea) {
                    minArea = value;
                    // The variables array is reused for every point, so the best direction must be
                    // copied, not referenced.
                    MolGeom.arrayCopy(vars, minV);
                }
                if (maxArea == -1 || value > maxArea) {
                    maxArea = value;
                    MolGeom.arrayCopy(vars, maxV);
                }
            }
        }
    }

    /**
     * Runs the calculation of maximal and minimal projected area.
     */
    public void run() {
        checkLicense();
        // The function is told whether gradient optimization follows the scan.
        function.opt = accurateMode;
        scanN();
        if (accurateMode) {
            // The max/min mode must be set before optimize(). The scan result is the starting
            // point, so the optimizer only refines near the best sampled normal.
            function.setMax(true);
            function.setVariables(maxV);

            optimize();
            // The optimizer can change the vector's length, so it is normalized again before being
            // stored as a direction.
            MolGeom.normalize(function.getVariables());
            MolGeom.arrayCopy(function.getVariables(), maxV);
            // The function value is multiplied by getSign() so that the stored area matches the
            // plain area from the scan.
            maxArea = function.getFunctionValue() * function.getSign();
            function.setMax(false);
            function.setVariables(minV);
            optimize();
            MolGeom.normalize(function.getVariables());
            MolGeom.arrayCopy(function.getVariables(), minV);
            minArea = function.getFunctionValue() * function.getSign();
        }

        // Distance and radius are measured again for both final normals, whether or not accurate
        // mode ran.
        function.setVariables(maxV);
        maxZ = function.maxZ();
        maxRadius = function.maxRadius();
        function.setVariables(minV);
        minZ = function.maxZ();
        minRadius = function.maxRadius();

    }

    /**
     * Gets the distance of the plane of maximal projected surface area from the origin of the coordinate system.
     * @return Distance of the plane of maximal projected surface area from the origin of the coordinate system.
     */
    public double getMaxZ() {
        return maxZ;
    }

    /**
     * Gets the distance of the plane of minimal projected surface area from the origin of the coordinate system.
     * @return Distance of the plane of minimal projected surface area from the origin of the coordinate system.
     */
    public double getMinZ() {
        return minZ;
    }

    /**
     * Get the distance of the atom farthest from origin considering the position of maximal projected surface area.
     * @return Distance of the atom farthest from origin.
     */
    public double getMaxRadius() {
        return maxRadius;
    }

    /**
     * Get the distance of the atom farthest from origin considering the position of minimal projected surface area.
     * @return Distance of the atom farthest from origin.
     */
    public double getMinRadius() {
        return minRadius;
    }

    /**
     * Generates arrow from coordinates.
     * @param crd1 Vector of length 3.
     * @param crd2 Vector of length 3.
     * @param color Color of the arrow.
     * @return Arrow.
     */
    static MPolyline arrow(double[] crd1, double[] crd2, Color color) {
        MPoint mp1 = new MPoint(crd1[0], crd1[1], crd1[2]);
        MPoint mp2 = new MPoint(crd2[0], crd2[1], crd2[2]);
        MPolyline arrow = new MPolyline(mp1, mp2, color, color);
        arrow.setArrow(true);
        // The head length and width are fixed, in the same units as the coordinates.
        arrow.setArrowLength(1, 0.8);
        arrow.setArrowWidth(1, 0.5);
        return arrow;
    }

    /**
     * Gets the molecule with circles and arrows representing the positions of maximal (yellow)
     * and minimal (green) projected surface area.
     * @return the molecule
     */
    public Molecule getMoleculeWithCirclesAndVectors() {
        double[][] crd = MolGeom.getCoordniates(molecule);
        double[] center = MolGeom.getCenter(crd);

        MDocument md = molecule.getDocument();
        md = new MDocument(molecule);
        // The circle for each orientation is drawn from the function's current normal, so the
        // variables are set before each call.
        function.setVariables(maxV);
        function.addCirclePointCoordinates(md, Color.YELLOW);
        double[] maxTmp = MolGeom.arrayCopy(maxV);
        // The arrow starts at the coordinate centre and points along the normal, with a length
        // equal to maxZ. This needs run() to have been called first.
        MolGeom.normalize(maxTmp);
        MolGeom.mul(maxTmp, maxZ);
        MolGeom.plusVec(maxTmp, center, maxTmp);


        md.addObject(arrow(center, maxTmp, Color.YELLOW));
        function.setVariables(minV);
        function.addCirclePointCoordinates(md, Color.GREEN);
        double[] minTmp = MolGeom.arrayCopy(minV);
        MolGeom.normalize(minTmp);
        MolGeom.mul(minTmp, minZ);
        MolGeom.plusVec(minTmp, center, minTmp);

        md.addObject(arrow(center, minTmp, Color.GREEN));
        // The graphics are added to a document built on the stored clone, and that clone is
        // returned, not the molecule passed in.
        return molecule;
    }

    /**
     * Sets accurate mode which optimizes the minimal and the maximal position.
     * @param accurateMode accurate mode switch
     */
    public void setAccurateMode(boolean accurateMode) {
        this.accurateMode = accurateMode;
    }

    /**
     * Gets the area in maximal position.
     * @return area in maximal position.
     */
    public double getMaxArea() {
        return maxArea;
    }

    /**
     * Gets the area in minimal position.
     * @return area in minimal position.
     */
    public double getMinArea() {
        return minArea;
    }
}
