package beldetia.marvin.uif.action;

import beldetia.marvin.uif.action.manager.ActionStub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.event.EventListenerList;

/**
 * The actions of a module by ID, with their categories and the configurers of their display
 * properties. An {@link ActionStub} registered here is replaced by the real action the first time
 * the ID is asked for.
 */
public class ActionRegistry {

    private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
    private final Map<String, String> actionCategories = new LinkedHashMap<String, String>();
    private final Map<String, Category> categories = new LinkedHashMap<String, Category>();
    private final List<PropertiesConfigurer> configurers = new ArrayList<PropertiesConfigurer>(2);
    private final EventListenerList listenerList = new EventListenerList();

    /**
     * Registers an action under an ID, replacing the one registered before. The action's command
     * key is set to the ID when it has none.
     */
    public synchronized void register(String id, String categoryID, Action action) {
        if (action.getValue(Action.ACTION_COMMAND_KEY) == null) {
            action.putValue(Action.ACTION_COMMAND_KEY, id);
        }
        actions.put(id, action);
        actionCategories.put(id, categoryID);
        fire(id, true);
    }

    public synchronized void unregister(String id) {
        if (actions.remove(id) != null) {
            actionCategories.remove(id);
            fire(id, false);
        }
    }

    /**
     * @return the action registered under the ID, created from its stub if needed, or null
     */
    public Action getAction(String id) {
        Action result;
        synchronized (this) {
            result = actions.get(id);
            if (!(result instanceof ActionStub)) {
                return result;
            }
            ActionStub stub = (ActionStub) result;
            result = stub.newInstance();
            if (result == null && !stub.canReturnNull()) {
                throw new IllegalStateException("No action created for " + id);
            }
            if (result != null && result.getValue(Action.ACTION_COMMAND_KEY) == null) {
                result.putValue(Action.ACTION_COMMAND_KEY, id);
            }
            actions.put(id, result);
        }
        return result;
    }

    public synchronized boolean contains(String id) {
        return actions.containsKey(id);
    }

    public synchronized String[] getActionIDs() {
        return actions.keySet().toArray(new String[0]);
    }

    /**
     * @return the IDs of the actions registered with the given category, in registration order
     */
    public synchronized List<String> getActionIDs(Category category) {
        List<String> result = new ArrayList<String>();
        for (Map.Entry<String, String> e : actionCategories.entrySet()) {
            if (category.getID().equals(e.getValue())) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    public synchronized void registerCategory(Category category) {
        categories.put(category.getID(), category);
    }

    public synchronized Category getCategory(String id) {
        return categories.get(id);
    }

    public synchronized Category[] getCategories() {
        return categories.values().toArray(new Category[0]);
    }

    public synchronized void addConfigurer(PropertiesConfigurer configurer) {
        configurers.add(configurer);
    }

    /**
     * Applies every configurer, in the order added, to the properties of an action in a context.
     */
    public void configure(String id, String contextID, ActionProperties properties) {
        PropertiesConfigurer[] all;
        synchronized (this) {
            all = configurers.toArray(new PropertiesConfigurer[0]);
        }
        for (PropertiesConfigurer configurer : all) {
            configurer.configure(id, contextID, properties);
        }
    }

    public void addRegistryListener(RegistryListener listener) {
        listenerList.add(RegistryListener.class, listener);
    }

    public void removeRegistryListener(RegistryListener listener) {
        listenerList.remove(RegistryListener.class, listener);
    }

    private void fire(String id, boolean registered) {
        RegistryEvent e = new RegistryEvent(this, id);
        for (RegistryListener listener : listenerList.getListeners(RegistryListener.class)) {
            if (registered) {
                listener.actionRegistered(e);
            } else {
                listener.actionRemoved(e);
            }
        }
    }
}
