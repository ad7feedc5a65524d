/*
 * Holds one record of the parsed Accord tree: a combined type, byte-array properties keyed by tag,
 * and an ordered child list with a back link to the parent. Its text dumps name types and keys
 * through AccordConstants.
 */
package beldetia.marvin.io.formats.accord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccordTreeNode {

    private int type;
    private final Map<Integer, byte[]> properties = new HashMap<>();
    private AccordTreeNode parent = null;
    private final List<AccordTreeNode> children = new ArrayList<>();


    public int getType() {
        return type;
    }


    /**
     * The stored type encodes the path: a child with tag 50 under a parent of type 10316 gets
     * 10316 * 100 + 50 = 1031650. The type is combined only when addChild has already set the
     * parent.
     */
    public void setType(int type) {
        if (hasParent()) {
            this.type = type + parent.getType() * 100;
        } else {
            this.type = type;
        }
    }


    public boolean hasParent() {
        return parent != null;
    }


    public AccordTreeNode getParent() {
        return parent;
    }


    public void addChild(AccordTreeNode child) {
        children.add(child);
        child.parent = this;
    }


    /**
     * Returns the live list, so changes made by callers alter the tree without setting parent
     * links.
     */
    public List<AccordTreeNode> getChildren() {
        return children;
    }


    public int getChildCount() {
        return children.size();
    }


    public boolean hasChild() {
        return !children.isEmpty();
    }


    public AccordTreeNode getChild(int index) {
        return children.get(index);
    }


    /**
     * A later value for the same key replaces the earlier one; iteration follows the HashMap, not
     * insertion order.
     */
    public void addProperty(int key, byte[] value) {
        properties.put(key, value);
    }


    public boolean hasProperty(int key) {
        return properties.containsKey(key);
    }


    public byte[] getProperty(int key) {
        return properties.get(key);
    }


    public void removeProperty(int key) {
        properties.remove(key);
    }


    public Iterator<Map.Entry<Integer, byte[]>> getPropertyIterator() {
        return properties.entrySet().iterator();
    }


    @Override
    public String toString() {
        return print(0, 0, false);
    }


    public String print() {
        return print(0, 0, true);
    }


    /**
     * Indents one tab per level, with properties one tab deeper. When children are printed, the
     * index passed in is overwritten, and each child gets its position among its siblings.
     */
    public String print(int level, int index, boolean printChildren) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < level; j++) {
            sb.append("\t");
        }

        sb.append("Object type: " + AccordConstants.getTypeName(getType()) + " index: " + index + "\n");

        Set<Map.Entry<Integer, byte[]>> prop = properties.entrySet();
        for (Map.Entry<Integer, byte[]> e : prop) {
            for (int j = 0; j < level + 1; j++) {
                sb.append("\t");
            }

            sb.append(AccordConstants.getConstantName(type, e.getKey()) + " : " + Arrays.toString(e.getValue()) + "\n");
        }

        if (printChildren) {
            index = 0;
            for (AccordTreeNode child : getChildren()) {
                sb.append(child.print(level + 1, index, true));
                index++;
            }
        }
        return sb.toString();
    }

}
