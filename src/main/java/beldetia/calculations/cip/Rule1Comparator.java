package beldetia.calculations.cip;

import java.util.Comparator;

/**
 * Comparator to handle priority number by rule 1a: higher atomic number precedes
 * lower. Duplicate and phantom atoms take part with the weight given to them by
 * the digraph construction.
 */
final class Rule1Comparator implements Comparator<CIPObject> {

    @Override
    public int compare(CIPObject node1, CIPObject node2) {
        return Double.compare(node2.getWeight(), node1.getWeight());
    }
}
