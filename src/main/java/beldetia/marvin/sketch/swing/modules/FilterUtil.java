/*
 * Filters a JTree by the text typed into a text component, keeping nodes whose string form starts
 * with that text, ignoring case. The tree's own model sits at the bottom of a FilterList that
 * stacks one filtering model per typed character. The tree shows a FilteredTreeModel whose
 * delegate is the top of that stack. Each insert or removal in the document runs updateFilter, and
 * release restores the bottom model.
 */
package beldetia.marvin.sketch.swing.modules;

import java.util.LinkedList;

import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

class FilterUtil implements DocumentListener {
    
    private final JTextComponent component;
    private final JTree tree;
    private final FilteredTreeModel filteredModel;
    private final FilterList filterList;
    
    
    FilterUtil(JTextComponent component, JTree tree) {
        this.component = component;
        this.tree = tree;
        filterList = new FilterList(tree.getModel());
        // This model has no filter, so it passes every call to its delegate and the tree looks
        // unchanged until text is typed.
        filteredModel = new FilteredTreeModel(tree.getModel());
        component.getDocument().addDocumentListener(this);
        tree.setModel(filteredModel);
    }
    
    
    public static FilteredTreeModel.Filter createTextFilter(String text) {
        return new TextFilter(text);
    }
    
    
    public static void bind(JTree tree, JTextComponent component) {
        // The constructor already registers the document listener.
        FilterUtil util = new FilterUtil(component, tree);
        tree.setModel(util.filteredModel);
        tree.putClientProperty(FilterUtil.class, util);
    }
    
    
    public static void release(JTree tree) {
        // If release is called twice, or it is a tree for which bind was not used, then return here.
        FilterUtil util = (FilterUtil)tree.getClientProperty(FilterUtil.class);
        if (util == null) return;
        // Avoid double call of release, in case it is attached accidentally.
        tree.putClientProperty(FilterUtil.class, null);
        
        util.component.getDocument().removeDocumentListener(util);
        tree.setModel(util.filterList.getDefaultModel());
    }
        
    
    private void updateFilter() {
        // Read before the model swap, because the structure-changed event fired by setDelegate can
        // drop the tree's selection.
        TreePath selected = tree.getSelectionPath();
        filterList.setFilter(component.getText());
        filteredModel.setDelegate(filterList.getModel());
        if (component.getText().length() != 0) expandTree();
        // With empty text the old selection is kept only if it still exists; otherwise the first
        // leaf of the filtered tree is chosen.
        if ((selected == null || !isPathExists(selected)) && component.getText().length() > 0) 
            selected = firstNode(tree.getModel());
        if (selected != null && isPathExists(selected)) {
            tree.setSelectionPath(selected);
            tree.scrollPathToVisible(selected);
        }
    }
    
    
    private void expandTree() {
        // getRowCount is re-read on each pass, so rows revealed by expanding earlier rows are
        // expanded too and the whole tree opens.
        for (int i = 0; i < tree.getRowCount(); ++i)
            tree.expandRow(i);
    }
    
    
    /**
     * True only if the path starts at the current root and each element is still a child of the
     * one before it in the filtered model.
     */
    private boolean isPathExists(TreePath path) {
        if (!path.getPathComponent(0).equals(filteredModel.getRoot())) return false;
        for (int i = 1; i < path.getPathCount(); ++i)
            if (filteredModel.getIndexOfChild(path.getPathComponent(i-1), path.getPathComponent(i)) == -1)
                return false;
        return true;
    }
    
    
    /**
     * Depth-first preorder search with the list used as a stack: children are pushed last to
     * first, so child 0 comes off next. The first node the model reports as a leaf is returned, or
     * null for an empty model.
     */
    private static TreePath firstNode(TreeModel model) {
        if (model.getRoot() == null) return null;
        LinkedList<TreePath> stack = new LinkedList<TreePath>();
        stack.add(new TreePath(model.getRoot()));
        while (!stack.isEmpty()) {
            TreePath top = stack.removeFirst();
            if (model.isLeaf(top.getLastPathComponent())) return top;
            for (int i = model.getChildCount(top.getLastPathComponent())-1; i >= 0; --i)
                stack.addFirst(top.pathByAddingChild(model.getChild(top.getLastPathComponent(), i)));
        }
        return null;
    }
    
    
    /**
     * Attribute changes leave the text as it is, so only inserts and removals refilter.
     */
    public void changedUpdate(DocumentEvent ev) {}
    public void insertUpdate(DocumentEvent ev) {updateFilter();}
    public void removeUpdate(DocumentEvent ev) {updateFilter();}
    
    
    private static class FilterList {
        
        /**
         * Entry k is the model filtered by the first k characters of lastFilter, and entry 0 is
         * the tree's own model, so the list holds lastFilter.length() + 1 entries.
         */
        private final LinkedList<TreeModel> models;
        private String lastFilter = "";
        
        
        private FilterList(TreeModel model) {
            models = new LinkedList<TreeModel>();
            models.add(model);
        }
        
        
        private void setFilter(String newFilter) {
            // Pops filters until the new text extends the old one; at the latest the loop stops
            // when lastFilter is empty, since any string starts with it. Example: lastFilter "ab"
            // and new text "ac" pops back to "a", then adds "ac".
            while (!newFilter.startsWith(lastFilter))
                removeLastFilter();
            for (int i = lastFilter.length(); i < newFilter.length(); ++i)
                addFilter(newFilter.substring(0, i+1));
        }
        
        
        private TreeModel getDefaultModel() {
            return models.getFirst();
        }
        
        
        private TreeModel getModel() {
            return models.getLast();
        }
        
        
        private void removeLastFilter() {
            lastFilter = lastFilter.substring(0, lastFilter.length()-1);
            models.removeLast();
        }
        
        
        private void addFilter(String newFilter) {
            lastFilter = newFilter;
            // Each new level filters the level below, so it only scans the nodes that the shorter
            // prefix kept, along with their ancestors.
            FilteredTreeModel model = new FilteredTreeModel(models.getLast());
            model.setFilter(new TextFilter(newFilter));
            models.add(model);
        }
    }

    
    private static class TextFilter implements FilteredTreeModel.Filter {
        
        private final String text;
        
        
        TextFilter(String text) {
            if (text == null) throw new NullPointerException();
            this.text = text;
        }
        
        
        public boolean include(Object node) {
            return startsWithIgnoreCase(node);
        }
        
        
        private boolean startsWithIgnoreCase(Object node) {
            String str = node.toString().toLowerCase();
            if (str.length() < text.length()) return false;
            return str.startsWith(text.toLowerCase());
        }
        
        
        @Override
        public int hashCode() {
            return text.hashCode();
        }
        
        
        @Override
        public boolean equals(Object obj) {
            TextFilter other;
            if (!(obj instanceof TextFilter)) return false;
            other = (TextFilter)obj;
            return text.equals(other.text);
        }
    }

}
