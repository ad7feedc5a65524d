package beldetia.marvin.uif.dialog.model;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.util.bean.Model;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * Chooses the active GUI registry (configuration) of a module from the list of its registries.
 */
public class ConfigurationModel extends Model {

    private final GUIModule module;
    private final DefaultListModel<GUIRegistry> configurations = new DefaultListModel<GUIRegistry>();
    private final DefaultListSelectionModel selection = new DefaultListSelectionModel();
    private final Action activateAction;
    private JComponent component;

    /**
     * @param selectedID the registry selected at first, or null for the active one
     */
    public ConfigurationModel(GUIModule module, String selectedID) {
        this.module = module;
        ModuleConfiguration configuration = module.getModuleConfiguration();
        for (String id : configuration.getRegistryIDs()) {
            configurations.addElement(configuration.getRegistry(id));
        }
        selection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        int index = indexOf(selectedID != null ? selectedID : module.getActive());
        if (index != -1) {
            selection.setSelectionInterval(index, index);
        }
        activateAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                activate();
            }
        };
    }

    private int indexOf(String id) {
        for (int i = 0; i < configurations.getSize(); i++) {
            if (configurations.get(i).getID().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private void activate() {
        int index = selection.getMinSelectionIndex();
        if (index != -1) {
            int old = getActiveItemIndex();
            module.setActive(configurations.get(index).getID());
            firePropertyChange("activeItemIndex", old, getActiveItemIndex());
            if (component != null) {
                component.repaint();
            }
        }
    }

    public ListModel<GUIRegistry> getConfigurations() {
        return configurations;
    }

    public ListSelectionModel getConfigurationSelection() {
        return selection;
    }

    /**
     * @return the index of the module's active registry in the list, or -1
     */
    public int getActiveItemIndex() {
        return indexOf(module.getActive());
    }

    /**
     * @return the action activating the selected registry
     */
    public Action getActivateAction() {
        return activateAction;
    }

    public void setComponent(JComponent component) {
        this.component = component;
    }
}
