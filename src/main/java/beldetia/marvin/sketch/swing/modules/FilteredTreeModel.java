/*
 * Shows a delegate TreeModel reduced to the nodes a Filter accepts plus their ancestors. With no
 * filter, every query goes to the delegate. With a filter, filter() walks the whole delegate and
 * builds a mirror of DefaultMutableTreeNode objects, keyed by delegate node, which the query
 * methods read. setFilter and setDelegate rebuild the mirror and then report a whole-tree
 * structure change.
 */
package beldetia.marvin.sketch.swing.modules;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

final class FilteredTreeModel implements TreeModel {
    
    /* Decides which nodes of the delegate model are kept. */
    public static interface Filter {
        public boolean include(Object node);
    }
    
    private Filter filter;
    private TreeModel delegate;
    private DefaultMutableTreeNode rootNode;
    /**
     * Keyed by the delegate's node objects, so lookups rely on their equals and hashCode; null
     * whenever no mirror is built.
     */
    private Map<Object,DefaultMutableTreeNode> modelToFilteredMap;
    private final EventListenerList listenerList;
    
    
    FilteredTreeModel(TreeModel delegate) {
        this.delegate = delegate;
        listenerList = new EventListenerList();
    }
    
    
    public void setDelegate(TreeModel model) {
        if (model == null) throw new NullPointerException();
        delegate = model;
        filter();
        fireTreeStructureChanged();
    }
    
    
    private void fireTreeStructureChanged() {
        if (getRoot() == null) fireTreeStructureChanged(null);
        else fireTreeStructureChanged(new TreePath(getRoot()));
    }
    
    
    public void setFilter(Filter filter) {
        // An equal filter skips both the rebuild and the event.
        if (Objects.equals(this.filter, filter)) return;
        this.filter = filter;
        filter();
        fireTreeStructureChanged();
    }
    

    private void filter() {
        // No mirror is kept when there is no filter or the delegate has no root.
        if (filter == null || delegate.getRoot() == null) {
            rootNode = null;
            if (modelToFilteredMap != null) modelToFilteredMap.clear();
            modelToFilteredMap = null;
            return;
        }
        modelToFilteredMap = new HashMap<Object,DefaultMutableTreeNode>();
        visit(new TreePath(delegate.getRoot()));
        // Null when the filter accepted no node, since only accepted nodes and their ancestors
        // enter the map; getRoot then returns null.
        rootNode = nodeForObject(delegate.getRoot());
    }
    
    
    /**
     * Preorder walk of the delegate; each child's subtree is finished before the next child
     * starts, so kept children stay in the delegate's order.
     */
    private void visit(TreePath path) {
        Object obj = path.getLastPathComponent();
        if (filter.include(obj)) ensurePathExists(path);
        for (int i = 0; i < delegate.getChildCount(obj); ++i)
            visit(path.pathByAddingChild(delegate.getChild(obj, i)));
    }

    
    /**
     * Creates the node for the path's last element if it is missing and links it under its parent,
     * building ancestors the same way; an existing node ends the climb.
     */
    private DefaultMutableTreeNode ensurePathExists(TreePath path) {
        DefaultMutableTreeNode result;
        Object obj = path.getLastPathComponent();
        if (!hasNode(obj)) {
            result = createNode(obj);
            if (path.getParentPath() != null)
                ensurePathExists(path.getParentPath()).add(result);
        }
        else result = nodeForObject(obj);
        return result;
    }
    
    
    private boolean hasNode(Object obj) {
        return modelToFilteredMap.containsKey(obj);
    }

    
    private DefaultMutableTreeNode createNode(Object obj) {
        DefaultMutableTreeNode result;
        result = new DefaultMutableTreeNode(obj);
        modelToFilteredMap.put(obj, result);
        return result;
    }
    
    
    private DefaultMutableTreeNode nodeForObject(Object obj) {
        return modelToFilteredMap.get(obj);
    }
    
    
    public Object getChild(Object parent, int index) {
        // With a filter set, parent must be a node of the mirror.
        if (filter != null)
            return ((DefaultMutableTreeNode)nodeForObject(parent).getChildAt(index)).getUserObject();
        else return delegate.getChild(parent, index);
    }
    
    
    public int getChildCount(Object parent) {
        if (filter != null)
            return nodeForObject(parent).getChildCount();
        else return delegate.getChildCount(parent);
    }
    
    
    public int getIndexOfChild(Object parent, Object child) {
        if (filter != null) {
            DefaultMutableTreeNode parentNode = nodeForObject(parent);
            DefaultMutableTreeNode childNode = nodeForObject(child);
            // Returns -1 when either node is absent from the mirror, which FilterUtil.isPathExists
            // uses to detect vanished paths.
            if (parentNode != null && childNode != null)
                return parentNode.getIndex(childNode);
            else return -1;
        }
        else return delegate.getIndexOfChild(parent, child);
    }
    
    
    public Object getRoot() {
        if (filter != null) return (rootNode != null) ? rootNode.getUserObject() : null;
        else return delegate.getRoot();
    }
    
    
    public boolean isLeaf(Object node) {
        // Leaf status comes from the delegate, not from the mirror.
        return delegate.isLeaf(node);
    }
    
    
    /* Events are fired only to the registered TreeModelListeners.
     */
    private void fireTreeStructureChanged(TreePath path) {
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent event = null;
        // EventListenerList stores class and listener in pairs, so the loop steps by two, newest
        // first, and builds the event only once a TreeModelListener is found.
        for (int i = listeners.length-2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (event == null) event = new TreeModelEvent(this, path);
                ((TreeModelListener)listeners[i+1]).treeStructureChanged(event);    
            }
        }
    }
    
    
    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }
    
    
    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }
    
    
    /**
     * Edits made through the tree are not passed on to the delegate.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }
}
