/*
 * Keeps stereo descriptors in three hash maps, one for each kind, keyed by the bond or atom that
 * is their stereo center. An add registers a descriptor only when its center has none of that kind
 * yet. Lookups turn a missing entry into an empty Optional. Because the maps are separate, one
 * atom can hold both a tetrahedral and an allenic descriptor.
 */
package com.beldetia.noam.model.stereo.internal;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.stereo.AllenicStereo;
import com.beldetia.noam.model.stereo.DoubleBondStereo;
import com.beldetia.noam.model.stereo.StereoChemistry;
import com.beldetia.noam.model.stereo.TetrahedralStereo;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class DefaultStereoChemistry implements StereoChemistry {

    private final Map<Bond, DoubleBondStereo> doubleBondStereos = new HashMap<>();
    private final Map<Atom, TetrahedralStereo> tetrahedralStereos = new HashMap<>();
    private final Map<Atom, AllenicStereo> allenicStereos = new HashMap<>();

    @Override
    public Optional<DoubleBondStereo> add(DoubleBondStereo doubleBondStereo) {
        // Adding a descriptor for a center that already has one keeps the registered one and
        // returns it; an empty result means the center was new and the descriptor was added.
        return Optional.ofNullable(doubleBondStereos.putIfAbsent(doubleBondStereo.getStereoCenter(), doubleBondStereo));
    }

    @Override
    public Optional<TetrahedralStereo> add(TetrahedralStereo stereo) {
        // As with double bonds, the first descriptor added for an atom wins, and a later one for
        // the same atom is returned rather than stored.
        return Optional.ofNullable(tetrahedralStereos.putIfAbsent(stereo.getStereoCenter(), stereo));
    }

    @Override
    public Optional<AllenicStereo> add(AllenicStereo stereo) {
        return Optional.ofNullable(allenicStereos.putIfAbsent(stereo.getStereoCenter(), stereo));
    }

    @Override
    public Optional<DoubleBondStereo> getDoubleBondStereo(Bond bond) {
        // Empty when no double-bond descriptor was added for this bond.
        return Optional.ofNullable(doubleBondStereos.get(bond));
    }

    @Override
    public Optional<TetrahedralStereo> getTetrahedralStereo(Atom atom) {
        return Optional.ofNullable(tetrahedralStereos.get(atom));
    }

    @Override
    public Optional<AllenicStereo> getAllenicStereo(Atom atom) {
        return Optional.ofNullable(allenicStereos.get(atom));
    }
}
