/*
 * Models a reaction as three ordered lists of molecules (reactants, products and agents) plus a
 * direction that defaults to FORWARD. The add methods silently skip null, the remove methods
 * report whether anything was removed, and the getters return copies, so the lists change only
 * through these methods. toString nests the full text of each molecule under its section header.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.ModelElementVisitor;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.ReactionDirection;

import java.util.ArrayList;
import java.util.List;

class DefaultReaction implements Reaction {

    private final String referenceId;
    /**
     * Only setDirection changes this field, and it rejects null, so the field is never null.
     */
    private ReactionDirection direction = ReactionDirection.FORWARD;
    private final List<Molecule> reactants;
    private final List<Molecule> products;
    private final List<Molecule> agents;

    DefaultReaction(String referenceId) {
        this.referenceId = referenceId;
        this.reactants = new ArrayList<>();
        this.products = new ArrayList<>();
        this.agents = new ArrayList<>();
    }

    @Override
    public void setDirection(ReactionDirection direction) {
        if (null == direction) {
            throw new IllegalArgumentException("Reaction direction cannot be null.");
        }
        this.direction = direction;
    }

    @Override
    public ReactionDirection getDirection() {
        return direction;
    }

    @Override
    public void addReactant(Molecule reactant) {
        if (null != reactant) {
            this.reactants.add(reactant);
        }
    }

    @Override
    public void addProduct(Molecule product) {
        if (null != product) {
            this.products.add(product);
        }
    }

    @Override
    public void addAgent(Molecule agent) {
        if (null != agent) {
            this.agents.add(agent);
        }
    }

    @Override
    public boolean removeReactant(Molecule reactant) {
        if (null != reactant) {
            return this.reactants.remove(reactant);
        }

        return false;
    }

    @Override
    public boolean removeProduct(Molecule product) {
        if (null != product) {
            return this.products.remove(product);
        }

        return false;
    }

    @Override
    public boolean removeAgent(Molecule agent) {
        if (null != agent) {
            return this.agents.remove(agent);
        }

        return false;
    }

    @Override
    public String getReferenceId() {
        return referenceId;
    }

    @Override
    public List<Molecule> getReactants() {
        return new ArrayList<>(reactants);
    }

    @Override
    public List<Molecule> getProducts() {
        return new ArrayList<>(products);
    }

    @Override
    public List<Molecule> getAgents() {
        return new ArrayList<>(agents);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.direction + " Reaction(");
        sb.append(this.getReferenceId());
        sb.append(") of ");
        sb.append(this.getReactants().size());
        sb.append(" reactants, ");
        sb.append(this.getProducts().size());
        sb.append(" products and ");
        sb.append(this.getAgents().size());
        sb.append(" agents.");
        sb.append(System.lineSeparator());

        sb.append("Reactants:");
        sb.append(System.lineSeparator());
        for (Molecule reactant : this.getReactants()) {
            sb.append(reactant.toString());
            sb.append(System.lineSeparator());
        }
        sb.append("Products:");
        sb.append(System.lineSeparator());
        for (Molecule product : this.getProducts()) {
            sb.append(product.toString());
            sb.append(System.lineSeparator());
        }
        sb.append("Agents:");
        sb.append(System.lineSeparator());
        for (Molecule agent : this.getAgents()) {
            sb.append(agent.toString());
            sb.append(System.lineSeparator());
        }

        return sb.toString();
    }

    @Override
    public void accept(ModelElementVisitor visitor) {
        visitor.visit(this);
    }
}
