/*
 * Non-modal dialog that shows abbreviated group names as a tree under a filter text field; picking
 * a leaf tells the sketch panel to select that group. setNames wraps the names in a StringTree and
 * sets the localized title, and buildContentPanel reads that tree field once to build a read-only
 * TreeModel adapter for the JTree. Each time the dialog opens, the filter binding is reset. A
 * double left-click or Enter closes the dialog.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.AbbrevGroupsDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.marvin.util.text.StringTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class AbbrevGroupsDialogImpl extends AbstractDialog implements AbbrevGroupsDialog {

	private static final long serialVersionUID = 1L;
	private static final String TITLE_KEY = "abbrevGroupsDialog.title";

	/**
	 * Inner nodes show their StringTree label; leaves are plain strings and show themselves.
	 */
	private static String convertNode(Object o) {
		return o instanceof StringTree ?
				((StringTree)o).getLabel() : o.toString();
	}

    private final SketchPanel panel;
    private StringTree       tree;
    private JTextField field;
    private JTree      tree1;

    public AbbrevGroupsDialogImpl(Dialog dialog, SketchPanel panel) {
        super(dialog, "", false);
        this.panel = panel;
    }

    public AbbrevGroupsDialogImpl(Frame frame, SketchPanel sketchPanel) {
        super(frame, "", false);
        this.panel = sketchPanel;
    }

    @Override
    public void setNames(String[] names) {
        setStringTree(new StringTree(names, 16));
    }

    public void setStringTree(StringTree tree) {
        this.tree = tree;
        ResourceBundle bundle = MolPanel.getResourceBundle(AbbrevGroupsDialogImpl.class.getName());
        setTitle(bundle.getString(TITLE_KEY));
    }

    @Override
    public void open() {
    	super.open();
        // tree1 and field exist only after buildContentPanel has run. Releasing first keeps
        // bindings from stacking across repeated opens, and selecting the placeholder text lets
        // the first keystroke replace it.
        if (tree1 != null) {
            FilterUtil.release(tree1);
    		field.setText("type filter text");
    		field.selectAll();
            FilterUtil.bind(tree1, field);
        }
    }

    private void treeValueChanged() {
        // With nothing selected, o is null, isLeaf returns false and the method returns; group
        // nodes return the same way, so only string leaves reach the panel.
        Object o = tree1.getLastSelectedPathComponent();
        if (!tree1.getModel().isLeaf(o))
            return;

        panel.selectAbbrevGroup(convertNode(o));
    }

    @Override
    protected JComponent buildContentPanel() {
    	field = new JTextField();
        JPanel panel1      = new JPanel();
        JScrollPane scrollPane1 = new JScrollPane();
        tree1 = new JTree();
        tree1.addMouseListener(new MouseHandler());
        // Enter in the tree triggers the dialog's close action.
        tree1.getActionMap().put("close", getCloseAction());
        tree1.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "close");
        tree1.setCellRenderer(new Renderer());

        panel1.setLayout(new BorderLayout());

        tree1.setShowsRootHandles(true);
        // The hidden root lets its children appear as top-level groups, with handles to expand
        // them.
        tree1.setRootVisible(false);
        tree1.addTreeSelectionListener(e -> treeValueChanged());

        scrollPane1.setViewportView(tree1);
        scrollPane1.setPreferredSize(new Dimension(300, 200));

        panel1.add(field, BorderLayout.NORTH);
        panel1.add(scrollPane1, BorderLayout.CENTER);

        tree1.setModel(new StringTreeAdapter(tree));

        return panel1;
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildCloseButtonBar();
    }

    /**
     * Adapts a StringTree to TreeModel: inner nodes are StringTree instances and any String child
     * is a leaf. The listener and edit methods do nothing, so the model never reports changes and
     * edits are ignored.
     */
    private static class StringTreeAdapter implements TreeModel {

        private final StringTree root;

        StringTreeAdapter(StringTree root) { this.root = root; }

        @Override
        public void addTreeModelListener(TreeModelListener l) {
        }

        @Override
        public Object getChild(Object parent, int index) {
            // The child may be a nested StringTree or a String leaf.
            return ((StringTree)parent).get(index);
        }

        @Override
        public int getChildCount(Object parent) {
            if (isLeaf(parent))
                return 0;
            return ((StringTree)parent).length();
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            // Linear search comparing with equals; returns -1 for a leaf parent, a null child or
            // no match.
            if (isLeaf(parent) || child == null)
                return -1;
            StringTree node = (StringTree)parent;
            for (int i = 0; i < node.length(); i++) {
                if (child.equals(node.get(i)))
                    return i;
            }
            return -1;
        }

        @Override
        public Object getRoot() {
            return root;
        }

        @Override
        public boolean isLeaf(Object node) {
            return node instanceof String;
        }

        @Override
        public void removeTreeModelListener(TreeModelListener l) {
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
        }

    }

    private class MouseHandler extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            // Only a double click with the left button closes; the first click's selection has
            // already reached the panel through the selection listener.
            if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
                AbbrevGroupsDialogImpl.this.close();
            }
        }
    }

    private static class Renderer extends DefaultTreeCellRenderer {
    	private static final long serialVersionUID = 1L;

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object valueObject, boolean sel, boolean expanded, boolean leaf, int row, boolean hasfocus) {
            // The default renderer receives the label string rather than the node object.
            String value = convertNode(valueObject);
            return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasfocus);
        }
    }

}
