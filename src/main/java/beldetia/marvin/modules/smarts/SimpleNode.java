package beldetia.marvin.modules.smarts;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A node of a SMARTS expression tree: its type ({@link SmartsAtomTreeParserTreeConstants}), the
 * text of the primitive it stands for and its operands.
 */
public class SimpleNode {

    private final int id;
    private final String value;
    private SimpleNode parent;
    private final List<SimpleNode> children = new ArrayList<>();

    public SimpleNode(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public SimpleNode jjtGetParent() {
        return parent;
    }

    public SimpleNode jjtGetChild(int i) {
        return children.get(i);
    }

    public int jjtGetNumChildren() {
        return children.size();
    }

    void jjtAddChild(SimpleNode child) {
        child.parent = this;
        children.add(child);
    }

    /**
     * Compares two SMARTS bond trees: they match when they have the same structure and values.
     */
    public static boolean compareSMARTSBondTrees(SimpleNode q, SimpleNode t) {
        if (q == null || t == null) {
            return q == t;
        }
        if (q.id != t.id || !Objects.equals(q.value, t.value) || q.children.size() != t.children.size()) {
            return false;
        }
        for (int i = 0; i < q.children.size(); i++) {
            if (!compareSMARTSBondTrees(q.children.get(i), t.children.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        String name = SmartsAtomTreeParserTreeConstants.jjtNodeName[id];
        return value == null ? name : name + ":" + value;
    }
}
