package beldetia.marvin.uif.controller.support;

import beldetia.marvin.uif.model.GroupEvent;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.ItemGroupListener;
import beldetia.marvin.uif.util.listener.AbstractWeakListener;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;

/**
 * Base class for controllers responsible for the control of {@link beldetia.marvin.uif.model.ItemGroup}
 * instances.
 * Such a controller should provide access to all the controllers of its children.
 * Not only the component which controls the group, but all the components
 * of the children (if they have some) should be able to get the group related controllers.
 * (<b>For example: Tooltip handling of Item like {@link MenuItemController}.
 * Have to be able to access the tooltip handler which is the owner of the Item!</b>)
 * <p>The actual implementation is based on caching of child controllers of the group. All the children belongs
 * to the group (must be one of them which is returned by the getItem(int) method) must be able to
 * generate the matching created controllers, else their keys belong to these group can not be a subject of
 * search. Child components can be added or removed from the container object returned by the getContainer()
 * abstract method.
 * <p>The controller has an own factory instance which is used from its listener to create the matching
 * controllers associated with the Item objects controlled by factory.
 *
 * @param <T> the type of the Item controllers
 */
public abstract class AbstractGroupController<T extends ItemController, E extends JComponent> {

    /**
     * Null when built through the single-argument constructor; then no factory listener is
     * registered and the createMenuController and createToolBarControler helpers cannot be used.
     */
    private ItemControllerFactory factory;
    private ItemGroup group;

    /**
     * Weak keys let an Item that is no longer referenced elsewhere drop its cached controller
     * without dispose being called; removeFromCache is the only path that disposes.
     */
    private final Map<Item, T> controllerCache;
    /**
     * One visibility listener per Item, kept so the same instance can later be removed from that
     * Item.
     */
    private final Map<Item, PropertyChangeListener> visibilityListeners;

    private ItemGroupListener groupHandler;
    private FactoryHandler factoryHandler;

    private E container;


    protected AbstractGroupController(final ItemGroup group, final ItemControllerFactory factory) {
        this.factory = factory;
        this.group = group;
        // Both maps must exist before the listeners are registered, because registerListener
        // writes into visibilityListeners.
        this.controllerCache = new WeakHashMap<>();
        this.visibilityListeners = new WeakHashMap<>(5);
        // Handlers are created before registration so registerListeners never adds a null
        // listener.
        initListeners();
        registerListeners();
    }

    protected AbstractGroupController(final ItemGroup group) {
        this(group, null);
    }

    public ItemControllerFactory getFactory() {
        return factory;
    }

    private void initListeners() {
        //watch for the group changes
        groupHandler = new GroupChangeHandler(this, group);
        //watch for the factory for can new controller creation request
        factoryHandler = new FactoryHandler(this, factory);
    }

    private void registerListeners() {
        group.addItemGroupListener(groupHandler);
        if (factory != null) {
            factory.addFactoryListener(factoryHandler);
        }
        for (int i = 0; i < group.getItemCount(); i++) {
            registerListener(group.getItem(i));
        }
    }

    private void registerListener(final Item command) {
        // Removing first keeps at most one VisibilityHandler per Item, so an Item added twice does
        // not trigger repeated rebuilds.
        removeListener(command);
        final PropertyChangeListener visibilityHandler = new VisibilityHandler(this, command);
        visibilityListeners.put(command, visibilityHandler);
        command.addPropertyChangeListener(visibilityHandler);
    }

    private void removeListeners() {
        group.removeItemGroupListener(groupHandler);
        if (factory != null) {
            factory.removeFactoryListener(factoryHandler);
        }
        //remove only the properties
        for (int i = 0; i < group.getItemCount(); i++) {
            removeListener(group.getItem(i));
        }
    }

    private void removeListener(final Item command) {
        if (visibilityListeners.containsKey(command)) {
            final PropertyChangeListener visibilityHandler = visibilityListeners.remove(command);
            command.removePropertyChangeListener(visibilityHandler);
        }
    }

    private void disposeImpl() {
        // Must run before group is cleared, since removeListeners reads group to reach its items.
        removeListeners();
        groupHandler = null;
        factoryHandler = null;
        group = null;
        factory = null;
        if (container != null) {
            container = null;
        }
    }

    private void disposeChilds() {
        //dispose the all child only, because they are not listen.
        for (int i = 0; i < group.getItemCount(); i++) {
            removeFromCache(group.getItem(i));
        }
    }

    /**
     * This method should call from all the successor implementations which manage
     * any resource can dispose for the object free up.
     */
    protected void dispose() {
        // Children are disposed first because disposeImpl sets group to null, after which
        // disposeChilds would fail on getItemCount.
        disposeChilds();
        disposeImpl();
    }

    protected ItemGroup getGroup() {
        return group;
    }

    public final boolean hasComponent() {
        return (container != null);
    }

    /**
     * Lazily creates the container on first access; contentChanged then fills it, which is safe
     * because hasComponent is already true.
     */
    protected final E getContainer() {
        if (!hasComponent()) {
            // Assigned before initContainer and contentChanged so that the nested getContainer
            // calls do not create a second container.
            container = createContainer();
            initContainer(container);
            contentChanged();
        }
        return container;
    }

    protected abstract E createContainer();

    /**
     * Initialize the container just after its creation.
     * Implementation could ensure layout property for example.
     *
     * @param component the container created by the createContainer method.
     */
    protected abstract void initContainer(E component);

    /**
     * Returns the cached controller if exists for the input {@link beldetia.marvin.uif.model.Item}.
     *
     * @param command the subject from which the controller will be searched in cache.
     * @return null if the controller of the input Item is not in the cache, the cached Item otherwise.
     */
    protected T getCachedController(final Item command) {
        return controllerCache.get(command);
    }

    /**
     * Removes the input Item's controller from the cache.
     *
     * @param command the key of the removing target value from the cache.
     */
    protected void removeFromCache(final Item command) {
        // containsKey is checked separately because the map may hold a null controller when
        // createController returned null.
        if (controllerCache.containsKey(command)) {
            final ItemController controller = controllerCache.remove(command);
            if (controller != null) {
                controller.dispose();
            }
        }
    }

    /**
     * Removes the input Item's controller from cache.
     * For call just for the immediate recreation.
     *
     * @param itemID the command id of the command controlled by the controller which can be recreated.
     */
    protected void controllerChanged(final String itemID) {
        // Null ids and ids unknown to the group are ignored, so factory events for other groups
        // cause no rebuild.
        if (itemID == null) {
            return;
        }
        final Item command = group.getItem(itemID);
        if (command == null) {
            return;
        }
        // Every item with a matching id is dropped, not just the first one found, so duplicate ids
        // are all refreshed.
        for (int i = 0; i < group.getItemCount(); i++) {
            if (itemID.equals(group.getItem(i).getID())) {
                removeFromCache(group.getItem(i));
            }
        }
        // Rebuilding recreates the dropped controllers through getController.
        contentChanged();
    }

    /**
     * Returns immediately a new {@link ItemController} instance for the
     * {@link beldetia.marvin.uif.model.Item} which belongs to the group interested by this controller.
     * The returned ItemController will be cached within this controller.
     * The returned instance should provide all the operations/view components required by all of the child
     * controllers belongs to the group of this controller which has to be disposed via the cache at the end.
     *
     * @param command belongs to the group of the controller. Otherwise it will be out of group management
     *                and won't be disposed both sides at the end.
     * @return immediately initialized new controller for the input Item.
     */
    protected abstract T createController(final Item command);

    /**
     * Requires a factory; with the single-argument constructor factory is null.
     */
    protected final MenuItemController createMenuController(final Item command) {
        return factory.createMenuController(command);
    }

    protected final ToolBarItemController createToolBarControler(final Item command) {
        return factory.createToolBarController(command);
    }

    /**
     * Returns the controller for the input command, creating and caching it
     * if no controller is cached for the command yet.
     *
     * @param command the item whose controller is requested
     * @return the cached or newly created controller
     */
    protected T getController(final Item command) {
        // A null from createController is cached, and since a null lookup means a miss,
        // createController runs again on the next request.
        T result = getCachedController(command);
        if (result == null) {
            result = createController(command);
            controllerCache.put(command, result);
        }
        return result;
    }

    public void updateUI() {
        // Only controllers already created are updated; nothing new is created here.
        for (int i = 0; i < getGroup().getItemCount(); i++) {
            final Item item = getGroup().getItem(i);
            final ItemController controller = getCachedController(item);
            if (controller != null) {
                controller.updateUI();
            }
        }
    }

    /**
     * Builds controllers for every item, hidden ones included, so they stay cached, but returns
     * only visible items with a non-null controller, in group order.
     */
    protected List<T> getNormalizedControllerList() {
        final List<T> result = new ArrayList<>(group.getItemCount());
        for (int i = 0; i < group.getItemCount(); i++) {
            final Item command = group.getItem(i);
            final T controller = getController(command);
            if (command.isVisible() && (controller != null)) {
                result.add(controller);
            }
        }
        return result;
    }

    protected boolean hasVisibleDynamicItem() {
        for (int i = 0; i < group.getItemCount(); i++) {
            // Reads the cache only, so an item whose controller was never created does not count
            // as dynamic.
            final ItemController controller = getCachedController(group.getItem(i));
            if (group.getItem(i).isVisible() && (controller != null) && (controller.isDynamic())) {
                return true;
            }
        }
        return false;
    }

    protected void contentChanged() {
        contentChangedImpl();
    }

    /**
     * Resets the container and fills with the controllers returned by the controllers
     * which created by the createController(Item) method.
     */
    protected final void contentChangedImpl() {
        // Nothing is built until the container has been requested, so events arriving earlier are
        // no-ops.
        if (!hasComponent()) {
            return;
        }
        getContainer().removeAll();
        for (final T controller : getNormalizedControllerList()) {
            fillContainer(controller);
        }
        getContainer().revalidate();
        getContainer().repaint();
    }

    /**
     * Fills the container with the controller.
     * For not all existing and is interested for the group controller the same controller of the input
     * can contained many times, also none of them.
     *
     * @param controller the controller which components will fill the container.
     */
    protected abstract void fillContainer(final T controller);

    private void handleVisibilityChange() {
        contentChanged();
    }

    private void disposeChild(final Item command) {
        removeListener(command);
        removeFromCache(command);
    }

    private void handleAdd(final Item command) {
        registerListener(command);
        // Hidden items do not appear in the container, so adding or removing one needs no rebuild.
        if (command.isVisible()) {
            contentChanged();
        }
    }

    private void handleRemove(final Item command) {
        disposeChild(command);
        if (command.isVisible()) {
            contentChanged();
        }
    }

    private void handleMove() {
        contentChanged();
    }

    /**
     * Weak listeners let the group outlive this controller; events that arrive after the target
     * has been collected are dropped.
     */
    private static class GroupChangeHandler extends AbstractWeakListener implements ItemGroupListener {

        GroupChangeHandler(final AbstractGroupController<?, ?> target, final ItemGroup source) {
            super(target, source, ItemGroupListener.class);
        }

        @Override
        public void itemAdded(final GroupEvent e) {
            final AbstractGroupController<?, ?> target = (AbstractGroupController<?, ?>) getTarget();
            if (target != null) {
                target.handleAdd(e.getChild());
            }
        }

        @Override
        public void itemRemoved(final GroupEvent e) {
            final AbstractGroupController<?, ?> target = (AbstractGroupController<?, ?>) getTarget();
            if (target != null) {
                target.handleRemove(e.getChild());
            }
        }

        @Override
        public void itemMoved(final GroupEvent e) {
            final AbstractGroupController<?, ?> target = (AbstractGroupController<?, ?>) getTarget();
            if (target != null) {
                target.handleMove();
            }
        }
    }

    private static class VisibilityHandler extends WeakPropertyChangeListener {

        VisibilityHandler(final AbstractGroupController<?, ?> target, final Item source) {
            super(target, source);
        }

        @Override
        protected void propertyChanged(final Object target, final Object source, final PropertyChangeEvent evt) {
            // Only the "visible" property triggers a rebuild; other item property changes are
            // ignored here.
            if ("visible".equals(evt.getPropertyName())) {
                ((AbstractGroupController<?, ?>) target).handleVisibilityChange();
            }
        }
    }

    private static class FactoryHandler extends AbstractWeakListener implements FactoryListener {

        FactoryHandler(final Object target, final Object source) {
            super(target, source, FactoryListener.class);
        }

        @Override
        public void controllerChanged(final String itemID) {
            final AbstractGroupController<?, ?> target = (AbstractGroupController<?, ?>) getTarget();
            if (target != null) {
                target.controllerChanged(itemID);
            }
        }
    }
}
