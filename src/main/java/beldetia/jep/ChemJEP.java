package beldetia.jep;

import beldetia.nfunk.jep.ParseException;

/**
 * A compiled Chemical Terms expression, evaluated on a context of type {@code C}.
 *
 * @param <C> the context type
 */
public class ChemJEP<C> {

    /**
     * A node of the expression tree.
     */
    interface Node {
        Object evaluate(Object context) throws ParseException;
    }

    private final Node root;

    ChemJEP(Node root) {
        this.root = root;
    }

    /**
     * @param context the context the functions of the expression are calculated on
     * @return the value: a Double, a Boolean or a String
     * @throws ParseException if a function or an operator can not be applied to its arguments
     */
    public Object evaluate(C context) throws ParseException {
        return root.evaluate(context);
    }
}
