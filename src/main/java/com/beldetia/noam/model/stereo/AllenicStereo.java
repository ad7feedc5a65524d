package com.beldetia.noam.model.stereo;

import com.beldetia.noam.model.Atom;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Specifies tetrahedral arrangement around the stereo center in an rectangular view
 * (X horizontal, Y vertical, Z pointing to the viewer).
 *
 */
public class AllenicStereo {

    /**
     * The stereogenic atom.
     */
    private final Atom stereoCenter;

    /**
     * Clockwise ordered list of ligands around the stereo center.
     * The stereo center atom must not appear in the list.
     * This list contains at least 3 atoms.
     */
    private final List<Atom> ligands;

    /**
     * Degree of rotation around the stereo center in an rectangular view. Where
     * we view the stereo center in a rectangular display, the direction of the
     * view is parallel with the Z axis (pointing to the viewer).
     *
     */
    private final Rotation rotation;

    /**
     * Allene-centred stereo configuration: a center atom, at least 3 ordered ligands and a
     * rotation.
     */
    public AllenicStereo(Atom stereoCenter, List<Atom> ligands, Rotation rotation) {
        Objects.requireNonNull(stereoCenter);
        Objects.requireNonNull(ligands);
        Objects.requireNonNull(rotation);
        // Null checks come first, so a null list throws NullPointerException rather than
        // IllegalArgumentException.
        if (ligands.size() < 3) {
            throw new IllegalArgumentException("There must be at least 3 ligands");
        }
        this.stereoCenter = stereoCenter;
        // Defensive copy, so later changes to the caller's list do not alter this configuration.
        this.ligands = new ArrayList<>(ligands);
        this.rotation = rotation;
    }

    public Atom getStereoCenter() {
        return stereoCenter;
    }

    /**
     *
     * @return an ordered list of ligands around the stereo center.
     */
    public List<Atom> getLigands() {
        // Returns a fresh copy each call; editing it leaves the stored ligands unchanged.
        return new ArrayList<>(ligands);
    }

    /**
     * Returns the degree of rotation around the stereo center in an rectangular
     * view.
     */
    public Rotation getRotation() {
        return rotation;
    }

}
