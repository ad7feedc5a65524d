package beldetia.marvin.uif.dialog.model;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;

/**
 * Lists the categories of a registry and the actions in each.
 */
public final class CategoryHelper {

    private final ActionRegistry registry;

    public CategoryHelper(ActionRegistry registry) {
        this.registry = registry;
    }

    public List<Category> getCategories() {
        return new ArrayList<Category>(Arrays.asList(registry.getCategories()));
    }

    public List<String> getActionIDs(Category category) {
        return registry.getActionIDs(category);
    }

    /**
     * @return the actions of the IDs, in the same order; an unknown ID gives null
     */
    public List<Action> convertIDsToActons(List<String> ids) {
        List<Action> result = new ArrayList<Action>(ids.size());
        for (String id : ids) {
            result.add(registry.getAction(id));
        }
        return result;
    }
}
