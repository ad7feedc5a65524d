package beldetia.marvin.uif.dialog.model;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.util.bean.Model;

import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * Chooses an action of a registry by category. Bound property: "selectedActionID".
 */
public class CategoriesModel extends Model {

    private final CategoryHelper helper;
    private final ListModelAdapter<Category> categories;
    private final ListModelAdapter<Action> actions = new ListModelAdapter<Action>(null);
    private final DefaultListSelectionModel categorySelection = new DefaultListSelectionModel();
    private final DefaultListSelectionModel actionSelection = new DefaultListSelectionModel();
    private List<String> actionIDs = Collections.emptyList();
    private String selectedActionID;

    public CategoriesModel(ActionRegistry registry) {
        helper = new CategoryHelper(registry);
        categories = new ListModelAdapter<Category>(helper.getCategories());
        categorySelection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        actionSelection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        categorySelection.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                categoryChanged();
            }
        });
        if (categories.getSize() > 0) {
            categorySelection.setSelectionInterval(0, 0);
        }
    }

    private void categoryChanged() {
        int index = categorySelection.getMinSelectionIndex();
        actionIDs = index >= 0 ? helper.getActionIDs(categories.getElementAt(index))
                : Collections.<String>emptyList();
        actionSelection.clearSelection();
        actions.setDelegate(helper.convertIDsToActons(actionIDs));
    }

    public ListModel<Category> getCategories() {
        return categories;
    }

    public ListSelectionModel getCategorySelection() {
        return categorySelection;
    }

    public ListModel<Action> getActions() {
        return actions;
    }

    public ListSelectionModel getActionSelection() {
        return actionSelection;
    }

    /**
     * Takes the action selected in the list as the chosen one.
     */
    public void choose() {
        int index = actionSelection.getMinSelectionIndex();
        setSelectedActionID(index >= 0 ? actionIDs.get(index) : null);
    }

    public String getSelectedActionID() {
        return selectedActionID;
    }

    public void setSelectedActionID(String id) {
        String old = selectedActionID;
        selectedActionID = id;
        firePropertyChange("selectedActionID", old, id);
    }
}
