package com.beldetia.noam.model.stereo;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;

import java.util.Optional;

/**
 * A storage for 2D stereo configurations.
 *
 */
public interface StereoChemistry {

    /**
     * Registers a {@link Bond bond-centered} stereo configuration.
     *
     *
     * @param doubleBondStereo stereo configuration to register. Cannot be null.
     * @return an empty optional if successful, or the stereo configuration that
     * was already in collision with submitted one.
     * @throws NullPointerException when submitted doubleBondStereo is null.
     * @throws IllegalArgumentException when no configuration for the stereo
     * center can be found in submitted doubleBondStereo
     */
    Optional<DoubleBondStereo> add(DoubleBondStereo doubleBondStereo);

    /**
     * Registers a tetrahedral stereo configuration.
     *
     *
     * @param tetrahedralStereo stereo configuration to register. Cannot be
     * null.
     * @return an empty optional if successful, or the stereo configuration that
     * was already in collision with submitted one.
     * @throws NullPointerException when submitted tetrahedralStereo is null
     */
    Optional<TetrahedralStereo> add(TetrahedralStereo tetrahedralStereo);

    /**
     * Registers an allenic stereo configuration.
     *
     *
     * @param allenicStereo stereo configuration to register, cannot be null.
     * @return an empty optional if successful, or the stereo configuration that
     * was already in collision with submitted one.
     * @throws NullPointerException when submitted allenicStereo is null
     */
    Optional<AllenicStereo> add(AllenicStereo allenicStereo);

    /**
     * Returns configuration registered for given {@code bond}.
     *
     * @param bond bond to look for a stereo configuration for, cannot be null.
     * @return an optional configuration registered for submitted bond, or
     * empty optional.
     * @throws NullPointerException when submitted bond is null.
     */
    Optional<DoubleBondStereo> getDoubleBondStereo(Bond bond);

    /**
     * Returns configuration registered for given {@code atom}.
     *
     * @param atom atom to look for a stereo configuration, cannot be null.
     * @return an optional configuration registered for the submitted atom, or
     * empty optional.
     * @throws NullPointerException when submitted atom is null.
     */
    Optional<TetrahedralStereo> getTetrahedralStereo(Atom atom);

    /**
     * Returns configuration registered for given {@code atom}.
     *
     * @param atom atom to look for a stereo configuration, cannot be null.
     * @return an optional configuration registered for the submitted atom, or
     * empty optional.
     * @throws NullPointerException when submitted atom is null.
     */
    Optional<AllenicStereo> getAllenicStereo(Atom atom);

}
