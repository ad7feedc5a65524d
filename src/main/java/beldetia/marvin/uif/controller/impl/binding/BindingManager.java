package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.support.ActionAdapter;
import beldetia.marvin.uif.action.support.DelegatingProperties;
import beldetia.marvin.uif.model.DisplayProperties;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Creates the binding providers of one top-level container and passes its configuration context
 * on to them. The face of an action is its own values overlaid with what the registry's
 * configurers give for the action ID without a context, then for the face name (menu, toolbar,
 * popup...).
 */
public class BindingManager {

    private final ActionRegistry registry;
    private final String faceName;
    private final List<BindingProvider> providers = new ArrayList<BindingProvider>();
    private ConfigurationContext context;

    public BindingManager(ActionRegistry registry, String faceName) {
        this.registry = registry;
        this.faceName = faceName;
    }

    public String getFaceName() {
        return faceName;
    }

    private ActionProperties createFace(Action action, String face) {
        DelegatingProperties result = new DelegatingProperties(new ActionAdapter(action));
        String id = (String) action.getValue(Action.ACTION_COMMAND_KEY);
        if (registry != null && id != null) {
            registry.configure(id, null, result);
            if (face != null) {
                registry.configure(id, face, result);
            }
        }
        return result;
    }

    public synchronized BindingProvider createProvider(Action action, DisplayProperties properties) {
        BindingProvider result = new BindingProvider(this, action, createFace(action, faceName), properties);
        providers.add(result);
        return result;
    }

    public synchronized BindingProvider createProvider(Action action, String face) {
        BindingProvider result = new BindingProvider(this, action, createFace(action, face), null);
        providers.add(result);
        return result;
    }

    public synchronized ConfigurationContext getContext() {
        return context;
    }

    public synchronized void setContext(ConfigurationContext context) {
        this.context = context;
        for (BindingProvider provider : providers) {
            provider.setContext(context);
        }
    }

    public synchronized void releaseAll() {
        for (BindingProvider provider : providers) {
            provider.releaseAll();
        }
        providers.clear();
    }
}
