package beldetia.marvin.uif.dialog.model;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.marvin.uif.model.DefaultToolbarGroup;
import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;

import java.util.Arrays;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Manages the toolbars of a GUI registry: selects one for editing, adds, renames and deletes
 * toolbars, and sets their button style and the icon size.
 */
public class ToolBarManagerModel extends Model {

    private static final int ICON_STYLE = 0;
    private static final int TEXT_STYLE = 1;
    private static final int ICON_AND_TEXT_STYLE = 2;

    private final GUIRegistry registry;
    private final DefaultComboBoxModel<ToolBarGroup> toolBars = new DefaultComboBoxModel<ToolBarGroup>();
    private final ItemGroupModel selectedModel;
    private final boolean canAddDelete;
    private JComponent component;
    private final Action newAction = new ItemGroupModel.ModelAction("New...", this::newToolBar);
    private final Action renameAction = new ItemGroupModel.ModelAction("Rename...", this::rename);
    private final Action deleteAction = new ItemGroupModel.ModelAction("Delete", this::delete);
    private final Action iconStyleAction = new ItemGroupModel.ModelAction("Icons", () -> setStyle(ICON_STYLE));
    private final Action textStyleAction = new ItemGroupModel.ModelAction("Text", () -> setStyle(TEXT_STYLE));
    private final Action iconAndTextStyleAction =
            new ItemGroupModel.ModelAction("Icons and Text", () -> setStyle(ICON_AND_TEXT_STYLE));

    public ToolBarManagerModel(GUIRegistry registry, ActionRegistry actions, DialogProvider categoriesDialog,
            boolean canAddDelete) {
        this.registry = registry;
        this.canAddDelete = canAddDelete;
        for (Action style : new Action[] {iconStyleAction, textStyleAction, iconAndTextStyleAction}) {
            AbstractExtendedAction.setRadio(style, true);
        }
        for (String id : registry.getToolBarIDs()) {
            toolBars.addElement(registry.getToolBar(id));
        }
        selectedModel = new ItemGroupModel(getSelectedToolBar(), actions, categoriesDialog);
        toolBars.addListDataListener(new javax.swing.event.ListDataListener() {
            @Override
            public void intervalAdded(javax.swing.event.ListDataEvent e) {
            }

            @Override
            public void intervalRemoved(javax.swing.event.ListDataEvent e) {
            }

            @Override
            public void contentsChanged(javax.swing.event.ListDataEvent e) {
                selectionChanged();
            }
        });
        updateStyleActions();
    }

    private ToolBarGroup getSelectedToolBar() {
        return (ToolBarGroup) toolBars.getSelectedItem();
    }

    private void selectionChanged() {
        selectedModel.setGroup(getSelectedToolBar());
        updateStyleActions();
    }

    private void updateStyleActions() {
        ToolBarGroup toolBar = getSelectedToolBar();
        int style = toolBar != null ? toolBar.getButtonStyle() : -1;
        AbstractExtendedAction.setSelected(iconStyleAction, style == ICON_STYLE);
        AbstractExtendedAction.setSelected(textStyleAction, style == TEXT_STYLE);
        AbstractExtendedAction.setSelected(iconAndTextStyleAction, style == ICON_AND_TEXT_STYLE);
        renameAction.setEnabled(toolBar != null && toolBar.getDisplayProperties() != null);
        deleteAction.setEnabled(toolBar != null && canAddDelete);
    }

    private void setStyle(int style) {
        if (getSelectedToolBar() != null) {
            getSelectedToolBar().setButtonStyle(style);
        }
        updateStyleActions();
    }

    private String askName(String initial) {
        Object name = JOptionPane.showInputDialog(component, "Name:", "Toolbar",
                JOptionPane.PLAIN_MESSAGE, null, null, initial);
        return name != null && !name.toString().trim().isEmpty() ? name.toString().trim() : null;
    }

    private void newToolBar() {
        String name = askName("");
        if (name != null) {
            ToolBarGroup toolBar = new DefaultToolbarGroup(
                    Utils.createUniqueID("custom", Arrays.asList(registry.getToolBarIDs())), name);
            registry.addToolBar(toolBar);
            toolBars.addElement(toolBar);
            toolBars.setSelectedItem(toolBar);
        }
    }

    private void rename() {
        DisplayProperties properties = getSelectedToolBar().getDisplayProperties();
        String name = askName(properties.getDisplayName());
        if (name != null) {
            properties.setDisplayName(name);
        }
    }

    private void delete() {
        ToolBarGroup toolBar = getSelectedToolBar();
        registry.removeToolBar(toolBar.getID());
        toolBars.removeElement(toolBar);
        selectionChanged();
    }

    public DefaultComboBoxModel<ToolBarGroup> getToolBarSelector() {
        return toolBars;
    }

    public ItemGroupModel getSelectedToolBarModel() {
        return selectedModel;
    }

    public boolean getCanAddDelete() {
        return canAddDelete;
    }

    public boolean getUseLargeIcons() {
        return registry.getUseLargeIcons();
    }

    public void setUseLargeIcons(boolean largeIcons) {
        boolean old = getUseLargeIcons();
        registry.setUseLargeIcons(largeIcons);
        firePropertyChange("useLargeIcons", old, largeIcons);
    }

    public void setComponent(JComponent component) {
        this.component = component;
    }

    public void release() {
        selectedModel.release();
    }

    public Action getNewAction() {
        return newAction;
    }

    public Action getRenameAction() {
        return renameAction;
    }

    public Action getDeleteAction() {
        return deleteAction;
    }

    public Action getIconStyleAction() {
        return iconStyleAction;
    }

    public Action getTextStyleAction() {
        return textStyleAction;
    }

    public Action getIconAndTextStyleAction() {
        return iconAndTextStyleAction;
    }
}
