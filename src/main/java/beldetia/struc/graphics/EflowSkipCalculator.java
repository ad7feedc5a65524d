/*
 * Chooses, for each point reference of an electron-flow arrow, how far the drawn arrow stops short
 * of that point, and stores it with setSkip. setSkipTo builds a one-use instance that first
 * decides whether the sink atom shows lone pairs, radicals or a charge. It then uses that flag to
 * test whether the arrow's start direction lies close to the direction from the sink atom to one
 * of those marks. Visible marks, such a collision and a visible sink label each widen the gap.
 */
package beldetia.struc.graphics;

import beldetia.struc.AtomProperty;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculates optimal skip values for e-flows. Skip values depend on
 * whether an electron or charge is drawn on the atom and whether its label is drawn.
 */
class EflowSkipCalculator {

    private final MEFlow eflow;
    /**
     * Assigned before collisionDetected reads it, and true only when the sink is an atom, so code
     * guarded by it can call getSinkAtom.
     */
    private boolean isAnyElectronOrChargeVisible;

    private EflowSkipCalculator(MEFlow eflow) {
        this.eflow = eflow;
    }

    static void setSkipTo(MEFlow eflow) {
        new EflowSkipCalculator(eflow).calculateAndSetSkip();
    }

    private void calculateAndSetSkip() {
        // Electron or charge is going to be painted
        isAnyElectronOrChargeVisible = hasSinkLonePairsOrRadicals() || hasChargeVisible();
        // Must follow the assignment above: collisionDetected returns false without checking
        // angles while the flag is false.
        boolean collision = collisionDetected();

        for (int i = 0; i < eflow.getPointRefCount(); i++) {
            // Point 0, and every point when no mark is visible, gets 0.15 for a one-electron flow
            // and 0.08 otherwise. Later points get 0.3, or 0.85 (bskip 0.90) on a collision.
            double askip = i != 0 && isAnyElectronOrChargeVisible ? (collision ? 0.85 : 0.3) : (eflow.getNumElectrons() == 1 ? 0.15 : 0.08);
            double bskip = i != 0 && isAnyElectronOrChargeVisible ? (collision ? 0.90 : 0.3) : (eflow.getNumElectrons() == 1 ? 0.15 : 0.08);

            MPoint p = eflow.getPointRef(i, null);
            if (p instanceof MAtomSetPoint) {
                MolAtom[] atoms = ((MAtomSetPoint) p).getAtoms();
                // The label test looks at the sink atom whatever i is, so a visible label adds
                // 0.30 to every atom-set point: i=1, one atom, non-carbon sink, no collision gives
                // 0.3 + 0.3 = 0.6.
                double skip = atoms.length == 1 ? askip : bskip;
                if (isLabelVisible()) {
                    skip += 0.30;
                }
                eflow.setSkip(i, skip);
            } else if (p instanceof MEFlowBasePoint) {
                eflow.setSkip(i, i == 0 ? askip : bskip);
            }
        }
    }

    private boolean hasChargeVisible() {
        if (eflow.sinkIsAtom()) {
            MolAtom atom = eflow.getSinkAtom();
            if (atom.getCharge() != 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isLabelVisible() {
        // A non-carbon sink always counts as labelled; a non-atom sink never does.
        if (eflow.sinkIsAtom()) {
            MolAtom atom = eflow.getSinkAtom();
            if (atom.getAtno() == 6) {
                return isCarbonLabelPainted(atom);
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean isCarbonLabelPainted(MolAtom atom) {
        // Carbon counts as unlabelled only when it has no radical, zero charge, no near-linear
        // two-bond geometry and is not selected.
        if (atom.getRadicalValue() == AtomProperty.Radical.NO_RADICAL &&
            atom.getCharge() == 0 &&
            !isCarbonLabelPaintedByBonds(atom) &&
            !atom.isSelected()) {
            return false;
        }
        return true;
    }

    private boolean isCarbonLabelPaintedByBonds(MolAtom atom) {
        // Any bond count but two counts as labelled; with two bonds only a nearly straight
        // arrangement does.
        if (atom.getBondCount() == 2) {
            MolBond bond1 = atom.getBond(0);
            MolBond bond2 = atom.getBond(1);

            DPoint3 otherLoc1 = bond1.getOtherAtom(atom).getLocation();
            DPoint3 otherLoc2 = bond2.getOtherAtom(atom).getLocation();

            double dAngle = calculateAngleDifference(otherLoc1, atom.getLocation(), otherLoc2);
            // Directions of 0.1 and 3.2 radians differ by about 177.6 degrees and pass this test.
            if( 170.0 <= dAngle && dAngle <= 190.0 ) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    private double calculateAngleDifference(DPoint3 firstEnd, DPoint3 center, DPoint3 secondEnd) {
        double phi1 = center.angle2D(firstEnd.x, firstEnd.y);
        double phi2 = center.angle2D(secondEnd.x, secondEnd.y);
        double dPhi = Math.abs(phi1 - phi2);
        return Math.toDegrees(dPhi);
    }

    private boolean hasSinkLonePairsOrRadicals() {
        if (eflow.sinkIsAtom()) {
            List<MElectronContainer> mecs = MElectronContainer.collectMElectronContainersOfAtom(eflow.getSinkAtom());
            if (mecs != null && !mecs.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    private boolean collisionDetected() {
        if (isAnyElectronOrChargeVisible) {
            double eflowAngle = calculateEflowAngle();
            List<Double> radicalsAndLonepairAngles = getRadicalAndLonepairAngles();
            MolAtom atom     = eflow.getSinkAtom();
            // A charge position stored on the atom under this key counts as one more mark
            // direction.
            DPoint3 chargeCoord = (DPoint3)atom.getTemporaryObject("chargeCoords");
            if (chargeCoord != null) {
                radicalsAndLonepairAngles.add(atom.getLocation().angle2D(chargeCoord.x, chargeCoord.y));
            }

            for (Double radicalOrLonepairAngle : radicalsAndLonepairAngles) {
                double angle = radicalOrLonepairAngle;
                // The window is 0.34 radians (about 19.5 degrees) each side of the arrow
                // direction, ends excluded.
                if (inBetween(eflowAngle - 0.34, eflowAngle + 0.34, angle)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean inBetween(double from, double to, double value) {
        if (from < to) {
            return from < value && value < to;
        }
        return to < value && value < from;
    }

    private double calculateEflowAngle() {
        // Needs at least two point references, since the first two define the arc.
        DPoint3 startPoint = eflow.getPointRef(0, null).getLocation();
        DPoint3 endLoc     = eflow.getPointRef(1, null).getLocation();
        double angle       = eflow.getArcAngle();
        DPoint3 arcCenter  = MPolyline.getArcCenter(startPoint, endLoc, angle);
        double  angleToCenter = startPoint.angle2D(arcCenter.x, arcCenter.y);
        // This reduces to angleToCenter + π/2 (after normalising) for a positive arc angle and
        // angleToCenter - π/2 otherwise: perpendicular to the radius at the start point.
        if (angle > 0) {
            return normalize(-(Math.PI - (angleToCenter + Math.PI / 2)) - Math.PI);
        } else {
            return normalize(-(Math.PI - (angleToCenter + Math.PI / 2)));
        }
    }

    private double normalize(final double d) {
        // Folds any angle into -π to π; 3π/2 becomes -π/2.
        return Math.atan2(Math.sin(d), Math.cos(d));
    }

    private List<Double> getRadicalAndLonepairAngles() {
        MolAtom  atom     = eflow.getSinkAtom();
        DPoint3  atomLoc  = atom.getLocation();
        List<Double> radAndLpAngles = new ArrayList<Double>();

        List<MElectronContainer> mecs = MElectronContainer.collectMElectronContainersOfAtom(atom);
        for (MElectronContainer mec : mecs) {
            // Each point of each electron container adds its own direction from the sink atom.
            for (int i = 0; i < mec.getPointRefCount(); i++) {
                radAndLpAngles.add(
                        atomLoc.angle2D(mec.getPointRef(i, null).getLocation().x,
                                mec.getPointRef(i, null).getLocation().y)
                );
            }
        }

        return radAndLpAngles;
    }
}
