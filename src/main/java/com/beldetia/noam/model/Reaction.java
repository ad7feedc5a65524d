/*
 * Declares a reaction as reactant, product and agent molecule lists plus a direction. Because it
 * extends MarkushScaffold, a reaction can also be a scaffold. Each remove method returns a
 * boolean.
 */
package com.beldetia.noam.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface Reaction extends MarkushScaffold {

    void setDirection(ReactionDirection reactionDirection);

    ReactionDirection getDirection();

    void addReactant(@NotNull Molecule reactant);

    void addProduct(@NotNull Molecule product);

    void addAgent(@NotNull Molecule agent);

    boolean removeReactant(Molecule reactant);

    boolean removeProduct(Molecule product);

    boolean removeAgent(Molecule agent);


    List<Molecule> getReactants();

    List<Molecule> getProducts();

    List<Molecule> getAgents();
}
