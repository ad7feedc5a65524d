package com.beldetia.marvin.editor.molecule.fusion.joinpoints;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * Provides methods calculating Euclidean distances or distances from
 * a line segment. Atom locations are transformed with the view
 * transformation matrix before the calculation.
 */
class DistanceCalculations {

    private final CTransform3D viewTransformation;

    DistanceCalculations(CTransform3D viewTransformation) {
        this.viewTransformation = viewTransformation;
    }

    /**
     * Calculates the distance between two atoms projected to the 2D view
     * The atom locations will be transformed by the view transformation
     * matrix so the result will be the real distance on screen
     * @param a1
     * @param a2
     * @return the distance between the atoms
     */
    double calculate2DDistance(MolAtom a1, MolAtom a2) {
        DPoint3 loc1 = getTransformedAtomLocation(a1);
        DPoint3 loc2 = getTransformedAtomLocation(a2);
        // Uses only x and y after transformation, so depth differences are ignored.
        return loc1.distance2D(loc2);
    }
    
    
    private double  calculate2DDistance(MolAtom a, double x,  double y) {
        DPoint3 p = getTransformedAtomLocation(a);
        return p.distance2D(new DPoint3(x, y, 0));
    }
  
    /**
     * Calculate if provided tocheck atom inside the label of the host atom.
     * @param host
     * @param tocheck
     * @return true if the second atom is inside the label of the first
     */
    boolean isLabelOfAtomContainingAtom(MolAtom host, MolAtom tocheck) {
        DPoint3 checkLocation = getTransformedAtomLocation(tocheck);
        // Only the transformed x and y of tocheck are tested against the host label.
        return host.insideLabel(checkLocation.x, checkLocation.y);
    }

    private MolAtom findNearestAtom(DPoint3 point, MolAtom... atoms) {
        // Null or empty atom lists give null rather than a nearest atom.
        if (atoms==null || atoms.length==0) {
            return null;
        }
        double minDistance = Double.MAX_VALUE;
        MolAtom retval = null;
        for (MolAtom atom : atoms) {
            double currentDistance;
            // Strict less-than keeps the first atom when distances tie.
            if ((currentDistance=calculate2DDistance(atom, point.x, point.y)) < minDistance) {
                minDistance = currentDistance;
                retval = atom;
            }
        }
        return retval;
    }

    /**
     * Find the nearest atom on screen in the 2D view to the examined atom
     * from the given array of atoms
     * @param examinedAtom
     * @param atoms
     * @return the nearest atom
     */
    MolAtom findNearestAtom(MolAtom examinedAtom, MolAtom... atoms) {
        DPoint3 atomLoc = getTransformedAtomLocation(examinedAtom);
        return findNearestAtom(atomLoc, atoms);
    }
    
    /**
     * Calculate the shortest distance between a bond and an atom projected in 2D view
     * The atom locations are transformed by the view transformation matrix
     * @param bond    the bond defining the line segment
     * @param atom    the atom to check
     * @return the shortest distance of the atom to the bond
     */
    double distanceFromBond(MolBond bond, MolAtom atom) {
        DPoint3 examinedAtomLoc = getTransformedAtomLocation(atom);
        return distanceFromAtomPair(bond.getAtom1(), bond.getAtom2(), examinedAtomLoc.x, examinedAtomLoc.y);
    }
        
      /**
     * Calculate the shortest distance between two atoms and a point projected in 2D view
     * The atom locations are transformed by the view transformation matrix
     * @param a1    the first atom of the line segment a1a2
     * @param a2    the second atom of the line segment a1a2 
     * @param x           the x coordinate of the point to check
     * @param y           the y coordinate of the point to check
     * @return the shortest distance of the point to the line segment a1a2
     */
   private  double distanceFromAtomPair(MolAtom a1, MolAtom a2, double x, double y) {
        DPoint3 a1loc = getTransformedAtomLocation(a1);
        DPoint3 a2loc = getTransformedAtomLocation(a2);        
        return distanceFromLineSegment(a1loc, a2loc, new DPoint3(x, y, 0));
    }
        
    /**
     * Calculate the shortest distance between a line segment and a point projected in 2D view
     * This method does not transform the given points
     * @param point1    the first point of the line segment
     * @param point2    the second point of the line segment 
     * @param examinedPoint           the point to check
     * @return the shortest distance of the point to the line segment
     */
    private double distanceFromLineSegment(DPoint3 point1, DPoint3 point2, DPoint3 examinedPoint) {
        double segmentLength2 = dist2(point1, point2);
        double distance2;
        // A zero-length segment would divide by zero below, so the distance to its single point is
        // used instead.
        if (segmentLength2==0) {
            // point1 and point2 are the same
            distance2 = dist2(examinedPoint, point1);
        } else {
            // Find the projection position of the examined point on the 
            // line that contains the two point defining the line segment
            // Consider the line extending the segment, parameterized as point1 + t (point2 - point1).
            // We find the projection of point examinedPoint onto the line. 
            // It falls where t = [(examinedPoint-point1) . (point2-point1)] / |point2-point1|^2
            double distanceFromLine2 = (examinedPoint.x - point1.x) * (point2.x - point1.x) +
                    (examinedPoint.y - point1.y) * (point2.y - point1.y);
            // projection is t in [0, 1] within the segment; e.g. segment (0,0)-(2,0) and point
            // (1,1) give t = 2/4 = 0.5, foot (1,0), distance 1.
            double projection = distanceFromLine2/segmentLength2;
            // Points projecting outside the segment are measured to the nearer endpoint, e.g.
            // (3,1) with the segment above gives t = 1.5 and distance sqrt(2) from (2,0).
            if (projection < 0) {
                // projection point is beyond the segment, closer to point1
                distance2 = dist2(examinedPoint, point1);
            } else if (projection > 1) {
                // projection point is beyond the segment, closer to point2
                distance2 = dist2(examinedPoint, point2);
            } else {
                 distance2 = dist2(examinedPoint, new DPoint3(point1.x + projection * (point2.x - point1.x),
                    point1.y + projection * (point2.y - point1.y),0));
            }
        }
        // The square root is taken once, at the end; comparisons above work on squared values.
        return Math.sqrt(distance2);
    }
    private double sqr(double f){
        return f*f;
    }
    // distance squared between two points
    private double dist2(DPoint3 v, DPoint3 w) { 
        return sqr(v.x - w.x) + sqr(v.y - w.y);
    }
    
    private DPoint3 getTransformedAtomLocation(MolAtom a) {
        DPoint3 ret = a.getLocation();
        // transform works in place on the location returned by getLocation, so the atom's stored
        // coordinates are not touched only if getLocation returns a copy.
        viewTransformation.transform(ret);
        return ret;
    }
    
   
}
