/*
 * Declares a molecule as a structure that holds atoms, bonds and groups, which can also act as a
 * Markush scaffold. It adds a name, nature, Markush role, reaction role, dimension and chirality
 * interpretation. Neighbours can be read in plain order or in a stored ligand order;
 * setLigandOrder sets that order for one atom.
 */
package com.beldetia.noam.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Optional;

public interface Molecule extends MarkushScaffold, Structure {

    String overrideReferenceId(String refId);

    Optional<String> getName();

    void setName(@Nullable String name);

    @NotNull
    MoleculeNature getNature();

    void setNature(@NotNull MoleculeNature nature);

    Optional<MarkushRole> getMarkushRole();

    void setMarkushRole(@Nullable MarkushRole markushRole);

    Optional<ReactionComponent> getReactionComponent();

    void setReactionComponent(@Nullable ReactionComponent component);

    int getDimension();

    void setDimension(int dimension);

    List<Atom> getNeighboursOf(Atom atom);

    /**
     * Returns the ligand order stored for the atom, as opposed to getNeighboursOf.
     */
    List<Atom> getLigandOrder(@NotNull Atom atom);

    List<Atom> getNeighboursInLigandOrderOf(Atom atom);

    void setLigandOrder(@NotNull Atom atom, @NotNull List<Atom> ligands);

    /**
     * Returns an Optional, so a pair of atoms with no bond between them gives an empty result.
     */
    Optional<Bond> getBondOf(Atom atom1, Atom atom2);

    void setChiralityInterpretation(@NotNull ChiralityInterpretation chirality);

    ChiralityInterpretation getChiralityInterpretation();
}
