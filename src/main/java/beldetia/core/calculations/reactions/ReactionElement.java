package beldetia.core.calculations.reactions;

import beldetia.struc.Molecule;

import java.util.List;

/**
 * One step of a multistep reaction as drawn: the reactants (left out when they are the products
 * of the previous step), the agents above the arrow and the products.
 */
public class ReactionElement {

    private final List<Molecule> reactants;

    private final List<Molecule> agents;

    private final List<Molecule> products;

    private final boolean continuation;

    /**
     * @param reactants    the reactants
     * @param agents       the agents
     * @param products     the products
     * @param continuation true if the reactants are the products of the previous element
     */
    public ReactionElement(List<Molecule> reactants, List<Molecule> agents, List<Molecule> products,
            boolean continuation) {
        this.reactants = reactants;
        this.agents = agents;
        this.products = products;
        this.continuation = continuation;
    }

    public List<Molecule> getReactants() {
        return reactants;
    }

    public List<Molecule> getAgents() {
        return agents;
    }

    public List<Molecule> getProducts() {
        return products;
    }

    /**
     * @return true if the reactants are the products of the previous element and are drawn once
     */
    public boolean isContinuation() {
        return continuation;
    }
}
