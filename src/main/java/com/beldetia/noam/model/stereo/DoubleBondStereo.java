package com.beldetia.noam.model.stereo;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;

/**
 * Specifies front-down and continued configurations around a double bond, that
 * can be selected via the start and end atoms of an ordered list of ligands
 * around the stereo center (double bond).
 *
 */
public class DoubleBondStereo {

    /**
     * A double bond.
     */
    private final Bond stereoCenter;

    /**
     * Start atom of the double bond and an entry in the ordered list of atoms
     * around the double bond.
     *
     */
    private final Atom startLigand;

    /**
     * End atom of the double bond and an entry in the ordered list of atoms
     * around the double bond.
     *
     */
    private final Atom endLigand;

    private final Configuration configuration;

    /**
     * No argument is checked, so any field, including the configuration, may be null.
     */
    public DoubleBondStereo(Bond stereoCenter, Atom startLigand, Atom endLigand, Configuration configuration) {
        this.stereoCenter = stereoCenter;
        this.startLigand = startLigand;
        this.endLigand = endLigand;
        this.configuration = configuration;
    }

    /**
     * The stereo center here is the double bond itself, not an atom.
     */
    public Bond getStereoCenter() {
        return stereoCenter;
    }

    public Atom getStartLigand() {
        return startLigand;
    }

    public Atom getEndLigand() {
        return endLigand;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
