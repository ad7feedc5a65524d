package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchComponentFactory;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.templates.TemplateAction;
import beldetia.marvin.sketch.swing.templates.TemplateDisplayOption;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.marvin.sketch.swing.templates.TemplatePresentationModel;
import beldetia.marvin.sketch.swing.templates.TemplateSelection;
import beldetia.marvin.sketch.templates.TemplateSet;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Modeless dialog of the template library: the template sets as a tree, the templates of the
 * selected set as buttons, and the settings the template handler keeps for the selected set.
 */
public class TemplateLibraryManagerDialogImpl extends AbstractDialog implements PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    private static final String[] BEHAVIOURS = {"As defined", "Perform 2D clean", "Perform 3D clean"};

    private final SketchPanel sketchPanel;
    private final TemplateSelection selection;
    private final TemplateDisplayOption displayOptions = new TemplateDisplayOption(100);

    private JTree tree;
    private JPanel templatesPanel;
    private JButton removeButton;
    private JCheckBox toolbarCheckBox;
    private JCheckBox clean2DCheckBox;
    private JComboBox<String> behaviourComboBox;

    /**
     * True while the controls are filled from the selected set, so their listeners change nothing.
     */
    private boolean updating = false;

    public TemplateLibraryManagerDialogImpl(final Window owner, final SketchPanel sketchPanel, final TemplateSelection selection) {
        super(owner, "Template Library Manager", false);
        this.sketchPanel = sketchPanel;
        this.selection = selection;
        setResizable(true);
        displayOptions.setAtomSize(0.6);
        sketchPanel.getTemplatePresentationModel().addListener(this);
    }

    /**
     * Sets the size of the template buttons.
     *
     * @param size the size in pixels
     */
    public void setTemplateLabelSize(final int size) {
        displayOptions.setSize(size);
        if (templatesPanel != null) {
            fillTemplates();
        }
    }

    private TemplateHandler getHandler() {
        return sketchPanel.getTemplateHandler();
    }

    private TemplatePresentationModel getModel() {
        return sketchPanel.getTemplatePresentationModel();
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildCloseButtonBar();
    }

    @Override
    protected JComponent buildContentPanel() {
        final TemplatePresentationModel model = getModel();
        tree = new JTree(model.getTemplateSetTreeModel());
        tree.setSelectionModel(model.getTemplateTreeSelectionModel());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        final JScrollPane treeScroll = new JScrollPane(tree);
        treeScroll.setPreferredSize(new Dimension(200, 350));

        templatesPanel = new JPanel(new GridLayout(0, 4, 2, 2));
        final JPanel templatesHolder = new JPanel(new BorderLayout());
        templatesHolder.add(templatesPanel, BorderLayout.NORTH);
        final JScrollPane templatesScroll = new JScrollPane(templatesHolder);
        templatesScroll.setPreferredSize(new Dimension(450, 350));

        final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, templatesScroll);

        final JPanel content = new JPanel(new BorderLayout(0, 5));
        content.add(split, BorderLayout.CENTER);
        content.add(buildControls(), BorderLayout.SOUTH);

        restoreSelection();
        updateControls();
        fillTemplates();
        return content;
    }

    private JComponent buildControls() {
        final JButton addButton = new JButton("Add...");
        addButton.addActionListener(e -> new AddTemplateSetDialogImpl(this, sketchPanel).open());
        removeButton = new JButton("Remove");
        removeButton.addActionListener(e -> removeSelected());
        final JButton upButton = new JButton("Move Up");
        upButton.addActionListener(e -> {
            final TemplateSet set = getModel().getSelectedTemplateSet();
            if (set != null && getHandler().moveTemplateSetUp(set)) {
                restoreSelection();
            }
        });
        final JButton downButton = new JButton("Move Down");
        downButton.addActionListener(e -> {
            final TemplateSet set = getModel().getSelectedTemplateSet();
            if (set != null && getHandler().moveTemplateSetDown(set)) {
                restoreSelection();
            }
        });
        final JButton reloadButton = new JButton("Reload");
        reloadButton.addActionListener(e -> {
            final TemplateSet set = getModel().getSelectedTemplateSet();
            if (set != null) {
                getHandler().reloadTemplateSet(set);
            }
        });

        toolbarCheckBox = new JCheckBox("Show on toolbar");
        toolbarCheckBox.addActionListener(e -> {
            final TemplateSet set = getModel().getSelectedTemplateSet();
            if (!updating && set != null) {
                getHandler().setTemplateSetVisibleOnToolbar(set, toolbarCheckBox.isSelected(), true);
            }
        });
        clean2DCheckBox = new JCheckBox("Use for 2D cleaning");
        clean2DCheckBox.addActionListener(e -> {
            final TemplateSet set = getModel().getSelectedTemplateSet();
            if (!updating && set != null) {
                getHandler().setClean2DTemplates(set, clean2DCheckBox.isSelected());
            }
        });
        behaviourComboBox = new JComboBox<>(BEHAVIOURS);
        behaviourComboBox.addActionListener(e -> {
            final TemplateSet set = getModel().getSelectedTemplateSet();
            if (!updating && set != null) {
                final int behaviour = behaviourComboBox.getSelectedIndex();
                set.setBehaviour(behaviour);
                getHandler().setTemplateSetBehaviour(set.getName(), behaviour);
            }
        });

        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(addButton);
        buttons.add(removeButton);
        buttons.add(upButton);
        buttons.add(downButton);
        buttons.add(reloadButton);
        final JPanel settings = new JPanel(new FlowLayout(FlowLayout.LEFT));
        settings.add(toolbarCheckBox);
        settings.add(clean2DCheckBox);
        settings.add(new JLabel("Behaviour:"));
        settings.add(behaviourComboBox);

        final JPanel controls = new JPanel(new GridLayout(2, 1));
        controls.add(buttons);
        controls.add(settings);
        return controls;
    }

    private void removeSelected() {
        final TemplateSet set = getModel().getSelectedTemplateSet();
        if (set == null) {
            return;
        }
        final int answer = JOptionPane.showConfirmDialog(this, "Remove the template set '" + set.getName() + "' from the library?", "Remove template set", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            getHandler().removeTemplateSet(set);
            selection.setTemplateSet(null);
        }
    }

    /**
     * Selects the node of the set kept in the selection, if the tree still holds it.
     */
    private void restoreSelection() {
        final TemplateSet set = selection.getTemplateSet();
        if (set == null || tree.getModel() == null) {
            return;
        }
        final DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        final Enumeration<?> nodes = root.depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() == set) {
                final TreePath path = new TreePath(node.getPath());
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
                return;
            }
        }
    }

    private void updateControls() {
        final TemplateSet set = getModel().getSelectedTemplateSet();
        final boolean selected = set != null;
        updating = true;
        toolbarCheckBox.setEnabled(selected && getHandler().isToolBarCustomizationEnabled());
        toolbarCheckBox.setSelected(getHandler().isTemplateSetVisibleOnToolbar(set));
        clean2DCheckBox.setEnabled(selected);
        clean2DCheckBox.setSelected(getHandler().isClean2DTemplates(set));
        behaviourComboBox.setEnabled(selected);
        if (selected && set.getBehaviour() >= 0 && set.getBehaviour() < BEHAVIOURS.length) {
            behaviourComboBox.setSelectedIndex(set.getBehaviour());
        }
        if (!selected) {
            removeButton.setEnabled(false);
        }
        updating = false;
    }

    private void fillTemplates() {
        templatesPanel.removeAll();
        final SketchComponentFactory factory = new SketchComponentFactory(sketchPanel.getCanvas());
        displayOptions.setBackground(templatesPanel.getBackground());
        for (final TemplateAction action : getModel().getSelectedTemplateActions()) {
            action.setDisplayOptions(displayOptions);
            final JToggleButton button = factory.createTemplateButton(action);
            button.setFocusable(false);
            button.setText(null);
            if (action.getTemplate().isEditable()) {
                getModel().addPopupMenu(button, action);
            }
            templatesPanel.add(button);
        }
        templatesPanel.revalidate();
        templatesPanel.repaint();
    }

    /**
     * Follows the presentation model: the tree is replaced when the library's structure changes,
     * and the templates and settings shown follow the selected set.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // The model keeps its listeners, so a closed manager ignores the events.
        if (!isDisplayable() || tree == null) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            final String name = evt.getPropertyName();
            if (TemplatePresentationModel.TEMPLATE_STRUCTURE_CHANGED.equals(name)) {
                tree.setModel((TreeModel) evt.getNewValue());
                restoreSelection();
            } else if (TemplatePresentationModel.TEMPLATE_ACTIONS_CHANGED.equals(name)) {
                fillTemplates();
            } else if (TemplatePresentationModel.REMOVE_TEMPLATE_SET_ENABLED.equals(name)) {
                removeButton.setEnabled((Boolean) evt.getNewValue());
            } else if (TemplatePresentationModel.TREE_SELECTION_FINISHED.equals(name)) {
                final TemplateSet set = getModel().getSelectedTemplateSet();
                if (set != null) {
                    selection.setTemplateSet(set);
                }
                updateControls();
            }
        });
    }
}
