package com.beldetia.noam.model.stereo;

import com.beldetia.noam.model.Atom;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Specifies tetrahedral arrangement around the stereo center in an rectangular
 * view (X horizontal, Y vertical, Z pointing to the viewer).
 *
 */
public class TetrahedralStereo {

    /**
     * The stereogenic atom.
     */
    private final Atom stereoCenter;

    /**
     * Clockwise ordered list of ligands around the stereo center.
     * The stereo center atom must not appear in the list.
     * This list contains at least 3 atoms.
     * When the list contains 3 atoms, they are implicitly
     * followed by the stereo center atom in the same ordered list.
     *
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
     * Same checks as AllenicStereo, but the size check runs before the rotation null check.
     */
    public TetrahedralStereo(Atom stereoCenter, List<Atom> ligands, Rotation rotation) {
        Objects.requireNonNull(stereoCenter);
        Objects.requireNonNull(ligands);
        // With exactly 3 ligands the center atom is the implied fourth, so 2 or fewer cannot
        // describe the arrangement.
        if (ligands.size() < 3) {
            throw new IllegalArgumentException("There must be at least 3 ligands");
        }
        Objects.requireNonNull(rotation);
        this.stereoCenter = stereoCenter;
        // Defensive copy; the stored list is never exposed, so it keeps its size of at least 3.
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
        // Callers get a new list each time, so the clockwise order held here cannot be changed
        // from outside.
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
