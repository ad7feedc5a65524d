package beldetia.standardizer.configuration;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerLogger;
import beldetia.standardizer.actions.InvalidStandardizerAction;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compound standardization configuration
 */
@PublicApi
public class StandardizerConfiguration implements Cloneable {

    private List<StandardizerAction> actions = new ArrayList<StandardizerAction>();

    /**
     * Only actions that have groups appear in this map. An action with no entry belongs to every
     * group when filtering.
     */
    private Map<StandardizerAction, List<String>> groupsToAction = new HashMap<StandardizerAction, List<String>>();

    private static final Logger logger = StandardizerLogger.getLogger();

    /**
     * Adds an action at the end of the list.
     * @param action action to add
     */
    public void addAction(StandardizerAction action) {
        actions.add(action);
    }

    /**
     * Adds list of actions at the end of the list.
     * @param actions collection of actions to add
     */
    public void addActions(List<StandardizerAction> actions) {
        this.actions.addAll(actions);
    }

    /**
     * Removes an action from the configuration.
     * @param action action to delete
     */
    public void removeAction(StandardizerAction action) {
        actions.remove(action);
        groupsToAction.remove(action);
    }

    /**
     * Deletes the provided actions from the configuration.
     * @param actions list of actions to delete
     */
    public void removeActions(Collection<StandardizerAction> actions) {
        this.actions.removeAll(actions);
        for (StandardizerAction action : actions) {
            groupsToAction.remove(action);
        }
    }

    /**
     * Returns all actions of the configuration.
     * @return the actions in list
     */
    public List<StandardizerAction> getActions() {
        return getActions(new String[]{});
    }

    /**
     * Returns all actions in the groups.
     * @param group name of the group
     * @return selected actions in a list
     */
    public List<StandardizerAction> getActions(String group) {
        return this.getActions(new String[]{group});
    }

    /**
     * Returns all actions in the provided groups from the configuration.
     * @param groups names of the group
     * @return selected actions in a list
     */
    public List<StandardizerAction> getActions(String... groups) {
        if (groups == null || groups.length == 0) {
            // A copy is returned, so callers may change it or remove actions while iterating over
            // it.
            return new ArrayList<StandardizerAction>(actions);
        }

        List<StandardizerAction> result = new ArrayList<StandardizerAction>();
        actionLoop: for (StandardizerAction action : actions) {
            for (String group : groups) {
                // An action with no group entry matches any requested group and is added once.
                if (!groupsToAction.containsKey(action)) {
                    result.add(action);
                    break;
                }
                for (String groupName : groupsToAction.get(action)) {
                    if (groupName.equals(group)) {
                        result.add(action);
                        // Jumping to the next action stops the same action from being added once
                        // for every matching group.
                        continue actionLoop;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Adds a group name for an action.
     * @param group name of the group
     * @param action action within the group
     */
    public void addActionToGroup(String group, StandardizerAction action) {
        if (groupsToAction.containsKey(action)) {
            List<String> groupNames = groupsToAction.get(action);
            if (!groupNames.contains(group)) {
                groupNames.add(group);
            }
        } else {
            List<String> groupNames = new ArrayList<String>();
            groupNames.add(group);
            groupsToAction.put(action, groupNames);
        }
    }

    /**
     * Sets groups for an action.
     * @param groups the set of groups where the action belongs to
     * @param action action within the group
     */
    public void addActionToGroups(Collection<String> groups, StandardizerAction action) {
        if (groupsToAction.containsKey(action)) {
            List<String> groupNames = groupsToAction.get(action);
            for (String group : groups) {
                if (!groupNames.contains(group)) {
                    groupNames.add(group);
                }
            }
        } else {
            List<String> groupNames = new ArrayList<String>();
            groupNames.addAll(groups);
            groupsToAction.put(action, groupNames);
        }
    }

    @Override
    public StandardizerConfiguration clone() throws CloneNotSupportedException {
        StandardizerConfiguration clone = (StandardizerConfiguration) super.clone();

        clone.actions = new ArrayList<StandardizerAction>();
        clone.groupsToAction = new HashMap<StandardizerAction, List<String>>();
        for (StandardizerAction action : actions) {
            // Each action is cloned, and the group lists are copied under the cloned action as
            // key. Editing the clone therefore never changes this configuration.
            StandardizerAction clonedAction = action.cloneItem();
            clone.actions.add(clonedAction);
            if (groupsToAction.containsKey(action)) {
                clone.groupsToAction.put(clonedAction, new ArrayList<String>(groupsToAction.get(action)));
            }
        }
        return clone;
    }
    /**
     * Creates a real copy of configuration.
     *
     * @return clone of the configuration
     */
    public StandardizerConfiguration cloneConfiguration() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            logger.log(Level.SEVERE, "Configuration cannot be cloned!", e);
            // Null is returned instead of an exception, so callers must check the result.
            return null;
        }
    }

    /**
     * Returns true if the configuration does not contain any actions.
     * @return true if there is no standardizer action in the configuration
     */
    public boolean isEmpty() {
        return actions.isEmpty();
    }

    /**
     * Removes all actions.
     */
    public void clear() {
        // Both collections are cleared together so no group entries are left for actions that were
        // removed.
        groupsToAction.clear();
        actions.clear();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Configuration\n");
        for (int i = 0; i < actions.size(); i++) {

            builder.append(i + 1);
            builder.append(". ");
            builder.append((actions.get(i)));

            if (groupsToAction.containsKey(actions.get(i))) {
                builder.append(" - ");
                for (String groupName : groupsToAction.get(actions.get(i))) {
                    builder.append(groupName);
                    builder.append(". ");
                }
            }
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Returns the number of actions.
     * @return number of actions in the configuration
     */
    public int getActionCount() {
        return actions.size();
    }

    /**
     * Returns the index (from 0) of the last occurrence of the given action in the configuration.
     * @param token action token
     * @return -1 if there is no configuration related to the token.
     */
    public int getLastIndexOfAction(String token) {
        String actionString = token;
        if (actionString.contains(":")) {
            // Only the part before the first colon is compared. For example, "Clean:2" matches the
            // token "Clean".
            actionString = actionString.split(":")[0];
        }

        int result = -1;

        for (int i = 0; i < actions.size(); i++) {
            StandardizerAction action = actions.get(i);
            for (String actionStringToken : action.getDescriptor().getActionStringTokens()) {
                if (actionStringToken.equals(actionString)) {
                    // The result is overwritten on every match, so the last matching index wins.
                    result = i;
                }
            }
        }
        return result;
    }

    /**
     * Returns the list of indexes (from 0) of actions in the configuration.
     * @param actionString name of the action
     * @return the list of indexes (from 0); an empty list is returned if no actions found
     */
    public List<Integer> getActionIndexes(String actionString) {
        List<Integer> result = new ArrayList<Integer>();

        for (int i = 0; i < actions.size(); i++) {
            StandardizerAction action = actions.get(i);
            for (String actionStringToken : action.getDescriptor().getActionStringTokens()) {
                if (actionStringToken.equals(actionString)) {
                    // An action that has the same token more than once adds its index more than
                    // once.
                    result.add(i);
                }
            }
        }
        return result;
    }

    /**
     * Returns the groups separated by comma where the action is in
     * @param action standardizer action
     * @return String
     */
    public String getGroupsOf(StandardizerAction action) {
        List<String> groups = groupsToAction.get(action);
        if (groups == null || groups.isEmpty()) {
            // Null, not an empty string, is returned when the action has no groups.
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < groups.size(); i++) {
            builder.append(groups.get(i));
            if (i + 1 < groups.size()) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Checks the configuration for validation.
     * If there is any invalid action returns false.
     *
     * @return true if all actions in the configuration are valid
     */
    public boolean isValid() {
        for (StandardizerAction action : actions) {
            if (action instanceof InvalidStandardizerAction) {
                return false;
            }
            if (!action.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Provides error message for an invalid standardizer configuration.
     *
     * @param configuration StandardizerConfiguration
     * @return error message if there is any, empty string otherwise
     */
    public static String createErrorMessage(StandardizerConfiguration configuration) {
        if (configuration.isValid()) {
            return "";
        }
        // A configuration with a single action that fails validation gets a generic message,
        // because it is treated as text that was not recognized as a configuration.
        if (configuration.getActionCount() == 1) {
            return "The provided text could not be recognized as a valid standardizer configuration!";
        }
        StringBuilder result = new StringBuilder("The configuration contains the following error(s):\n");
        int counter = 1;
        for (StandardizerAction action : configuration.getActions()) {
            if (action instanceof InvalidStandardizerAction) {
                result.append(counter);
                result.append(". ");
                result.append(((InvalidStandardizerAction) action).getErrorMessage());
                result.append("\n");
            } else if (!action.isValid()) {
                result.append(counter);
                result.append(". ");
                result.append("Action contains invalid parameters:\n");
                String actionMessage = "ID:" + action.getID() + " (Name:" + action.getDescriptor().getName() + ")";
                result.append(actionMessage);
                result.append("\n");
            }
            // The counter advances for valid actions too, so each number matches the action's
            // position in the configuration.
            counter++;
        }
        return result.toString();
    }
}
