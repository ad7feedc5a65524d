package com.beldetia.marvin.editor.molecule.fusion.merge;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import com.beldetia.marvin.editor.model.AtomPair;

import java.io.Serializable;

/**
 * Joins fragment parts if they are joined by a bond.
 *
 */
public class BondMerger implements Serializable {

    /**
     * Defaults describe no adjustment: zero angles around a rotation axis along y; init overwrites
     * them when atom pairs or bonds are given.
     */
    private static final long serialVersionUID = 5825332934415879783L;
    private double adjustmentPhi = 0F;
    private double adjustmentAlpha = 0F;
    private double adjustmentAlphaEx = 0F;
    private double adjustmentAlphaEy = 1F;
    private final MolAtom atom10;
    private final MolAtom atom20;
    private final CTransform3D trot;

    public BondMerger(MolAtom firstAtom, MolAtom secondAtom, CTransform3D trot) {
        this.atom10 = firstAtom;
        this.atom20 = secondAtom;
        this.trot = trot;
    }

    /**
     * @param firstAtomPair the first
     * @param secondAtomPair the second
     * @param trot transformation
     */
    public BondMerger(AtomPair firstAtomPair, AtomPair secondAtomPair,
            CTransform3D trot) {
        this(firstAtomPair.getFirstAtom(), secondAtomPair.getFirstAtom(), trot);
        init(firstAtomPair, secondAtomPair, trot);
    }

    /**
     * Joins fragment parts if they are joined by a bond.
     *
     * @param firstBond the first
     * @param secondBond the second
     * @param rotationTransformation transformation
     */
    public BondMerger(MolBond firstBond, MolBond secondBond, CTransform3D rotationTransformation) {
        this(firstBond.getAtom1(), secondBond.getAtom1(), rotationTransformation);
        AtomPair firstAtomPair = new AtomPair(firstBond.getAtom1(), firstBond.getAtom2());
        AtomPair secondAtomPair = new AtomPair(secondBond.getAtom1(), secondBond.getAtom2());
        init(firstAtomPair, secondAtomPair, rotationTransformation);
    }

    private void init(AtomPair firstAtomPair, AtomPair secondAtomPair,
            CTransform3D trot) {
        MolAtom j1 = firstAtomPair.getFirstAtom(); // join pair, molecule
        MolAtom j1m = secondAtomPair.getFirstAtom(); // the same, monomer
        MolAtom j2 = firstAtomPair.getSecondAtom(); // join pair 2 (both atoms)
        MolAtom j2m = secondAtomPair.getSecondAtom();

        // Each location is transformed in place below, so the points must be ones that can be
        // changed without moving the atoms themselves.
        DPoint3 pj1 = j1.getLocation();
        DPoint3 pj2 = j2.getLocation();
        DPoint3 pj1m = j1m.getLocation();
        DPoint3 pj2m = j2m.getLocation();

        trot.transform(pj1);
        trot.transform(pj2);
        trot.transform(pj1m);
        trot.transform(pj2m);

        // Only the x-y projections are compared here; tilt out of the plane is handled separately
        // by alpha below.
        double Dx = pj1.x - pj2.x;
        double Dy = pj1.y - pj2.y;
        double Drsqxy = Dx * Dx + Dy * Dy;
        double Drxy = Math.sqrt(Drsqxy);
        double Dxm = pj1m.x - pj2m.x;
        double Dym = pj1m.y - pj2m.y;
        double Drsqxym = Dxm * Dxm + Dym * Dym;
        double Drxym = Math.sqrt(Drsqxym);
        // Cosine of the in-plane angle between the two bond directions. A zero-length projection
        // on either side gives a division by zero and cf becomes NaN or infinite.
        double cf = (Dx * Dxm + Dy * Dym) / (Drxy * Drxym);
        // Swapping the second pair's ends flips its direction, so the in-plane angle never exceeds
        // 90 degrees. For example, cf -0.5 becomes 0.5, giving 60 degrees instead of 120.
        if (cf < 0F) { // we attach to the wrong (other) point, swap
            MolAtom t = j2m;
            j2m = j1m;
            j1m = t;
            DPoint3 tp = pj2m;
            pj2m = pj1m;
            pj1m = tp;
            Dxm = -Dxm;
            Dym = -Dym;
            cf = -cf;
        }
        // now vector j1j2 is parallel to j1m j2m vector
        if (cf >= 1F) {
            adjustmentPhi = 0F; // quite safety check
        } else if (cf <= -1F) {
            adjustmentPhi = Math.PI;
        } else {
            adjustmentPhi = Math.acos(cf);
        }
        // Cross-product sign check: the z component Dx*Dym - Dy*Dxm sets the turning direction, so
        // acos, which always gives a positive angle, takes the matching sign.
        if (Dxm * Dy < Dym * Dx) {
            adjustmentPhi = -adjustmentPhi;
        }

        // Elevation of the bond out of the x-y plane. For example, dz 1 over an in-plane length of
        // 1 gives 45 degrees.
        double alpha = Math.atan2(pj1.z - pj2.z, Drxy); // original angle of connection line
        double alpham = Math.atan2(pj1m.z - pj2m.z, Drxym); // target angle of connection line

        adjustmentAlpha = alpham - alpha;
        // The tilt axis is the in-plane perpendicular of the first pair's direction. For example,
        // (Dx, Dy) = (1, 0) gives the axis (0, 1).
        adjustmentAlphaEx = -Dy / Drxy;
        adjustmentAlphaEy = Dx / Drxy;
    }

    /**
     * Matrices are composed from left to right, so they apply to a point in reverse order. The
     * second atom moves to the origin, goes into the global frame, is rotated by phi about z and
     * then tilted by alpha, comes back out of the global frame, and finally lands on the first
     * atom.
     */
    public CTransform3D getTransform() {
        CTransform3D transform = new CTransform3D();
        transform.setTranslation(atom10.getX(), atom10.getY(), atom10.getZ()); // - original first point
        final DPoint3 origin = new DPoint3(0F, 0F, 0F);
        final CTransform3D t1 = new CTransform3D(trot);
        t1.invert();
        transform.mul(t1); // - invert global transformation
        final CTransform3D t2 = new CTransform3D(); // adjust monomer
        // Transforms the origin in place, so the rotation center becomes the origin's image under
        // trot.
        trot.transform(origin);
        t2.setRotation(adjustmentAlphaEx, adjustmentAlphaEy, 0F, adjustmentAlpha);
        final CTransform3D t3 = new CTransform3D();
        t3.setRotation(0F, 0F, 1F, adjustmentPhi);
        t2.mul(t3);
        t2.setRotationCenter(origin);
        transform.mul(t2);
        transform.mul(trot); // global trans
        t1.setIdentity();
        t1.setTranslation(-atom20.getX(), -atom20.getY(), -atom20.getZ()); // - first atom of monomer
        transform.mul(t1);
        return transform;
    }
}
