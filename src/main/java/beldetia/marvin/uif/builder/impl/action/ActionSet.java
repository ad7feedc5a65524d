/*
 * Collects a module's action descriptors, action factory descriptors, categories and shortcut
 * info, merges other sets into it, and installs its contents into an action registry and a
 * shortcut manager. installActions registers categories first, then a properties configurer built
 * from the descriptors' context properties, then the actions made by factories, then stubs for the
 * declared actions. Each stub applies the given configurers to its action when it is initialised.
 * The four collections are streamed in a fixed order, with a flag before each action that marks
 * group descriptors so they are read back as the right type.
 */
package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.action.PropertiesConfigurer;
import beldetia.marvin.uif.action.manager.DefaultActionStub;
import beldetia.marvin.uif.action.support.DefaultActionGroup;
import beldetia.marvin.uif.action.support.DefaultActionProperties;
import beldetia.marvin.uif.module.ActionFactory;
import beldetia.marvin.uif.module.Configurer;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

/**
 * This is a container for all the actions, shortcuts, properties,
 * and configurers of a module.
 */

public class ActionSet implements Externalizable {

    private static final long serialVersionUID = 0L;

    private final List<ActionDescriptor> actions;

    private final List<ActionFactoryDescriptor> factories;

    private final List<Category> categories;

    private final ShortcutsInfo shortcuts;


    /**
     * Creates an empty ActionSet
     */

    public ActionSet() {
        actions = new ArrayList<ActionDescriptor>();
        factories = new ArrayList<ActionFactoryDescriptor>(5);
        categories = new ArrayList<Category>(5);
        shortcuts = new ShortcutsInfo();
    }


    /**
     * Walks the top-level descriptors and their direct children only. Later entries with the same
     * ID and context replace earlier ones in the configurer.
     */
    private PropertiesConfigurer createConfigurer() {
        PropertiesConfigurerImpl result = new PropertiesConfigurerImpl();
        for (ActionDescriptor descriptor: actions) {
            fillConfigurer(result, descriptor);
            for (ActionDescriptor childDescriptor: descriptor.getChilds()) {
                fillConfigurer(result, childDescriptor);
            }
        }
        return result;
    }


    private void fillConfigurer(
            final PropertiesConfigurerImpl result,
            final ActionDescriptor descriptor) {
        Map<String, DefaultActionProperties> contexts =
                descriptor.getProperties();
        // Each context becomes its own entry, keyed by the descriptor's full ID and the context
        // ID.
        for (String contextID: contexts.keySet()) {
            result.addActionProperties(descriptor.getID(),
                                       contextID,
                                       contexts.get(contextID));
        }
    }


    /**
     * Adds the contents of another action set to this one.
     *
     * @param aActionSet the action set to be added.
     */

    public void add(final ActionSet aActionSet) {
        // Entries are appended as they are, so anything present in both sets appears twice.
        addActions(aActionSet);
        addCategories(aActionSet);
        addShortcuts(aActionSet);
    }


    private void addCategories(final ActionSet actionSet) {
        for (Category category: actionSet.categories) {
            addCategory(category);
        }
    }


    private void addActions(final ActionSet actionSet) {
        actions.addAll(actionSet.actions);
        factories.addAll(actionSet.factories);
    }


    private void addShortcuts(final ActionSet actionSet) {
        shortcuts.add(actionSet.shortcuts);
    }


    public void addAction(final ActionDescriptor descriptor) {
        actions.add(descriptor);
    }


    public void addFactory(final ActionFactoryDescriptor descriptor) {
        factories.add(descriptor);
    }


    public ActionDescriptor[] getLocalActions() {
        return actions.toArray(new ActionDescriptor[actions.size()]);
    }


    public void addCategory(final Category category) {
        categories.add(category);
    }


    public Category[] getCategories() {
        return categories.toArray(new Category[categories.size()]);
    }


    public void addShortcut(final ShortcutInfo shortcut) {
        shortcuts.addShortcut(shortcut);
    }


    public void addShortcutSchema(final SchemeInfo schema) {
        shortcuts.addScheme(schema);
    }


    public ShortcutsInfo getShortcuts() {
        return shortcuts;
    }


    /**
     * Installs this action set to an action registry.
     *
     * @param registry the action registry.
     * @param configurers the configurers that are needed to be applied to the
     *                    actions.
     */
    public void installActions(final ActionRegistry registry,
                               final Configurer[] configurers) {
        // Categories go in first because register drops a category ID that the registry does not
        // know yet. The properties configurer is added before any action is registered.
        installCategories(registry);
        installConfigurers(registry);
        installFactoryActions(registry, configurers);
        installRegularActions(registry, configurers);
    }

    private void installRegularActions(final ActionRegistry registry,
                                       final Configurer[] configurers) {
        for (ActionDescriptor action: actions) {
            registerAction(registry, action, configurers);
        }
    }

    private void installFactoryActions(final ActionRegistry registry,
                                       final Configurer[] configurers) {
        for (ActionFactoryDescriptor factory: factories) {
            addFactoryActions(registry, factory, configurers);
        }
    }

    private void installConfigurers(final ActionRegistry registry) {
        registry.addConfigurer(createConfigurer());
    }

    /**
     * Applies every configurer to the object, in array order.
     */
    private static void configure(final Object object,
                                  final Configurer[] configurers) {
        for (int i = 0; i < configurers.length; i++) {
            configurers[i].configure(object);
        }
    }


    private void registerAction(final ActionRegistry registry,
                                final ActionDescriptor descriptor,
                                final Configurer[] configurers) {
        // Descriptors without a class name are skipped, unless they are groups, which still get a
        // group stub.
        if (descriptor.getClassName() == null &&
            !(descriptor instanceof ActionGroupDescriptor)) {
            return;
        }
        // An enumerated descriptor registers one stub per child instead of one for itself. All the
        // stubs share the parent's class name and category, and each gets its index and sub ID and
        // is registered under the child's full ID, e.g. child 0 "list" of "view.{0}" is registered
        // as "view.list" with index 0.
        if (descriptor.isEnumerated()) {
            ActionDescriptor[] descriptors = descriptor.getChilds();
            for (int i = 0; i < descriptors.length; i++) {
                DefaultActionStub action =
                        new SimpleActionStub(descriptor.getClassName(),
                                             configurers,
                                             i, descriptors[i].getSubID());
                register(registry, action, descriptor.getCategoryID(),descriptors[i].getID());
            }
        } else {
            Action action;
            if (descriptor instanceof ActionGroupDescriptor) {
                action = new ActionGroupStub((ActionGroupDescriptor) descriptor, configurers, registry);
            } else {
                action = new SimpleActionStub(descriptor.getClassName(), configurers);
            }
            register(registry, action, descriptor.getCategoryID(), descriptor.getID());
        }
    }

    private void register(final ActionRegistry registry,
                          final Action action, final String categoryID, final String id) {
        String category = categoryID;
        // An unknown category is reported on standard error, and the action is still registered,
        // without a category.
        if (categoryID != null && registry.getCategory(categoryID) == null) {
            System.err.println("Missing category for action " + id);
            category = null;
        }
        registry.register(id, category, action);
    }


    private void addFactoryActions(final ActionRegistry registry,
                                   final ActionFactoryDescriptor descriptor,
                                   final Configurer[] configurers) {
        try {
            // Configurers run on the factory object before createActions and again on each created
            // action. Each action is registered under its ACTION_COMMAND_KEY value, in the factory
            // descriptor's category.
            Object o = descriptor.createInstance();
            configure(o, configurers);
            ActionFactory factory = (ActionFactory) o;
            Action[] actions = factory.createActions();
            for (int i = 0; i < actions.length; i++) {
                configure(actions[i], configurers);
                registry.register((String) actions[i].getValue(Action.ACTION_COMMAND_KEY),
                                  descriptor.getCategoryID(),
                                  actions[i]);
            }
        } catch (Exception e) {
            // Any failure, including a missing class or an object that is not an ActionFactory, is
            // printed, and the remaining factories still install; actions registered before the
            // failure stay registered.
            System.err.println("Invalid factory class " + descriptor.getFactoryClassName());
            e.printStackTrace();
        }
    }


    private void installCategories(final ActionRegistry manager) {
        for (Category category: categories) {
            // A category whose ID is already registered is left as it is, so the earlier
            // registration wins.
            if (manager.getCategory(category.getID()) == null) {
                manager.registerCategory(category);
            }
        }
    }


    public void installShortcuts(final ShortcutManager manager) {
        shortcuts.installShortcuts(manager);
    }


    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        // Each action starts with the boolean that writeExternal writes, which picks the group
        // subclass when true. Both methods must keep the same order: actions, factories,
        // categories, shortcuts.
        int actionCount = in.readInt();
        for (int i = 0; i < actionCount; i++) {
            ActionDescriptor action =
                    in.readBoolean() ? new ActionGroupDescriptor() :
                                       new ActionDescriptor();
            action.readExternal(in);
            actions.add(action);
        }
        int factoryCount = in.readInt();
        for (int i = 0; i < factoryCount; i++) {
            ActionFactoryDescriptor factory = new ActionFactoryDescriptor();
            factory.readExternal(in);
            factories.add(factory);
        }
        int categoryCount = in.readInt();
        for (int i = 0; i < categoryCount; i++) {
            Category category = new Category();
            category.readExternal(in);
            categories.add(category);
        }
        shortcuts.readExternal(in);
    }


    public void writeExternal(final ObjectOutput out) throws IOException {
        out.writeInt(actions.size());
        for (ActionDescriptor action: actions) {
            out.writeBoolean(action instanceof ActionGroupDescriptor);
            action.writeExternal(out);
        }
        out.writeInt(factories.size());
        for (ActionFactoryDescriptor factory: factories) {
            factory.writeExternal(out);
        }
        out.writeInt(categories.size());
        for (Category category: categories) {
            category.writeExternal(out);
        }
        shortcuts.writeExternal(out);
    }


    @Override
    public int hashCode() {
        // Hash and equality both cover the four collections, so the order of the lists matters.
        return Utils.hash(actions, factories, categories, shortcuts);
    }


    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ActionSet)) {
            return false;
        }
        ActionSet other = (ActionSet) obj;
        return Utils.equals(actions, other.actions) &&
               Utils.equals(factories, other.factories) &&
               Utils.equals(categories, other.categories) &&
               Utils.equals(shortcuts, other.shortcuts);
    }


    /**
     * Action stub that applies the module's configurers to the action once the base stub's init
     * has run on it.
     */
    private static class SimpleActionStub extends DefaultActionStub {

        private final Configurer[] configurers;

        SimpleActionStub(final String className, final Configurer[] configurers) {
            // A plain action passes index -1 and no enumeration ID, unlike the per-child stubs
            // built in registerAction.
            this(className, configurers, -1, null);
        }

        SimpleActionStub(final String className,
                         final Configurer[] configurers,
                         final int index,
                         final String enumID) {
            super(className, index, enumID);
            this.configurers = configurers;
        }

        @Override
        public void init(final Action action) {
            super.init(action);
            configure(action, this.configurers);
        }
    }

    private static class ActionGroupStub extends SimpleActionStub {

        private final String[] ids;

        private final String defaultID;

        private final ActionRegistry registry;


        ActionGroupStub(final ActionGroupDescriptor descriptor,
                        final Configurer[] configurers,
                        final ActionRegistry registry) {
            super(descriptor.getClassName(), configurers);
            // The entries and the default are captured when the stub is built; getEntries returns
            // a new array, so later addEntry calls on the descriptor do not reach this stub.
            ids = descriptor.getEntries();
            defaultID = descriptor.getDefaultID();
            this.registry = registry;
        }

        @Override
        public void init(final Action action) {
            super.init(action);
            // Only DefaultActionGroup actions receive the registry, the default ID and the entry
            // IDs; other action classes get only the configurers.
            if (action instanceof DefaultActionGroup) {
                ((DefaultActionGroup) action).init(registry, defaultID, ids);
            }
        }
    }
}
