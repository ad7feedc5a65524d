package beldetia.core.calculations.reactions;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns single-step reactions into reaction elements; a step whose reactants are the products of
 * the step before continues it.
 */
public final class ReactionAggregator {

    private ReactionAggregator() {
    }

    public static List<ReactionElement> aggregateReactions(List<RxnMolecule> reactions) {
        List<ReactionElement> elements = new ArrayList<>();
        List<Molecule> previousProducts = null;
        for (RxnMolecule reaction : reactions) {
            List<Molecule> reactants = Arrays.asList(reaction.getReactants());
            List<Molecule> agents = Arrays.asList(reaction.getAgents());
            List<Molecule> products = Arrays.asList(reaction.getProducts());
            boolean continuation = previousProducts != null && sameStructures(previousProducts, reactants);
            elements.add(new ReactionElement(reactants, agents, products, continuation));
            previousProducts = products;
        }
        return elements;
    }

    /**
     * @return true if the two lists hold the same structures in the same order
     */
    private static boolean sameStructures(List<Molecule> list1, List<Molecule> list2) {
        if (list1.size() != list2.size() || list1.isEmpty()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            if (!sameStructure(list1.get(i), list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameStructure(Molecule m1, Molecule m2) {
        if (m1.getAtomCount() != m2.getAtomCount() || m1.getBondCount() != m2.getBondCount()
                || !m1.getFormula().equals(m2.getFormula())) {
            return false;
        }
        int[] gi1 = new int[m1.getAtomCount()];
        int[] gi2 = new int[m2.getAtomCount()];
        m1.getGrinv(gi1);
        m2.getGrinv(gi2);
        Arrays.sort(gi1);
        Arrays.sort(gi2);
        return Arrays.equals(gi1, gi2);
    }
}
