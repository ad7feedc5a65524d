package beldetia.marvin.uif.module;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.action.manager.SimpleContext;
import beldetia.marvin.uif.builder.XMLConfigurationReader;
import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.builder.impl.action.ShortcutsInfo;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.impl.config.CustomizationInfo;
import beldetia.marvin.uif.builder.impl.config.RegistryComparator;
import beldetia.marvin.uif.controller.StyledController;
import beldetia.marvin.uif.controller.TopLevelController;
import beldetia.marvin.uif.controller.impl.TopLevelControllerFactory;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.module.support.DefaultGUIRegistry;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * The GUI of a module: its actions and shortcuts, installed from a module configuration, and
 * the menu bar, toolbars and popups built from the active GUI registry. Personal changes of the
 * registries and shortcuts are stored as the differences from the configuration.
 * <p>
 * Bound properties: "guiRegistry" (the active registry changed or was rebuilt),
 * "useLargeIcons" and "toolbarFloatable".
 */
public class GUIModule extends Model {

    /** File of the personal registry changes in the personalization directory. */
    public static final String CUSTOMIZATION_FILE = "customization.ser";
    /** File of the personal shortcuts in the personalization directory. */
    public static final String SHORTCUTS_FILE = "shortcuts.ser";
    /** ID of the menu bar group holding the help menu's items. */
    public static final String HELP_MENU_ID = "help";

    private final ModuleConfiguration configuration;
    private final ActionRegistry actions;
    private final ShortcutManager shortcutManager;
    private final TopLevelControllerFactory controllerFactory;
    private final Map<String, StyledController<JToolBar>> toolBarControllers =
            new LinkedHashMap<String, StyledController<JToolBar>>();
    private final Map<String, JToolBar> customToolBars = new LinkedHashMap<String, JToolBar>();
    private TopLevelController<JMenuBar> menuBarController;
    private File personalizationDirectory;
    private boolean configurationLoaded;
    private boolean toolbarFloatable = true;
    private ActionMap actionMap;

    /**
     * Installs the configuration's actions, each configured by the configurers, and its
     * shortcuts.
     */
    public GUIModule(ModuleConfiguration configuration, Configurer... configurers) {
        this.configuration = configuration;
        this.actions = new ActionRegistry();
        this.shortcutManager = new ShortcutManager(actions);
        this.controllerFactory = new TopLevelControllerFactory(actions);
        ActionSet actionSet = configuration.getActionSet();
        if (actionSet != null) {
            actionSet.installActions(actions, configurers);
            actionSet.installShortcuts(shortcutManager);
        }
    }

    public ModuleConfiguration getModuleConfiguration() {
        return configuration;
    }

    public ActionRegistry getActions() {
        return actions;
    }

    public ShortcutManager getShortcutManager() {
        return shortcutManager;
    }

    /**
     * @return the active GUI registry
     */
    public GUIRegistry getGUIRegistry() {
        return configuration.getActiveRegistry();
    }

    public String getActive() {
        return configuration.getActiveID();
    }

    /**
     * Activates another registry and rebuilds the containers.
     */
    public void setActive(String id) {
        if (!Utils.equals(id, getActive())) {
            configuration.setActiveID(id);
            registryChanged();
        }
    }

    /**
     * Drops the containers of the active registry, so they are built anew on request, and fires
     * "guiRegistry".
     */
    protected void registryChanged() {
        disposeControllers();
        firePropertyChange("guiRegistry", null, getGUIRegistry());
    }

    private void disposeControllers() {
        if (menuBarController != null) {
            menuBarController.dispose();
            menuBarController = null;
        }
        for (StyledController<JToolBar> controller : toolBarControllers.values()) {
            controller.dispose();
        }
        toolBarControllers.clear();
    }

    // ---- containers ----

    public synchronized TopLevelController<JMenuBar> getMenuBarController() {
        if (menuBarController == null && getGUIRegistry().getMenuBar() != null) {
            menuBarController = controllerFactory.createMenuBarController(getGUIRegistry().getMenuBar());
        }
        return menuBarController;
    }

    /**
     * @return the menu bar of the active registry, or null if it has none
     */
    public JMenuBar getMenuBar() {
        TopLevelController<JMenuBar> controller = getMenuBarController();
        return controller != null ? controller.getComponent() : null;
    }

    /**
     * @return the controller of a toolbar of the active registry or of a custom toolbar, or null
     */
    public synchronized StyledController<JToolBar> getToolBarController(String id) {
        StyledController<JToolBar> result = toolBarControllers.get(id);
        if (result == null) {
            ToolBarGroup group = getGUIRegistry().getToolBar(id);
            if (group == null) {
                return customToolBars.containsKey(id) ? new CustomToolBarController(customToolBars.get(id)) : null;
            }
            result = controllerFactory.createToolBarController(group);
            result.setUseLargeIcons(getUseLargeIcons());
            toolBarControllers.put(id, result);
            result.getComponent().setFloatable(toolbarFloatable);
        }
        return result;
    }

    /**
     * @return the custom toolbar added under the ID, else the registry's toolbar, or null
     */
    public JToolBar getToolBar(String id) {
        JToolBar custom = customToolBars.get(id);
        if (custom != null) {
            return custom;
        }
        StyledController<JToolBar> controller = getToolBarController(id);
        return controller != null ? controller.getComponent() : null;
    }

    /**
     * @return the IDs of the registry's toolbars followed by the custom ones
     */
    public String[] getToolBarIDs() {
        List<String> result = new ArrayList<String>();
        for (String id : getGUIRegistry().getToolBarIDs()) {
            result.add(id);
        }
        for (String id : customToolBars.keySet()) {
            if (!result.contains(id)) {
                result.add(id);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Adds a toolbar made by the application rather than by the configuration.
     */
    public void addCustomToolBar(String id, JToolBar toolBar) {
        toolBar.setName(id);
        toolBar.setFloatable(toolbarFloatable);
        customToolBars.put(id, toolBar);
    }

    /**
     * Builds a popup of the active registry whose actions that are {@link PopupActionProvider}s
     * are replaced by their instances for the context. The popup disposes its controller when
     * it closes.
     *
     * @return the popup, or null if the registry has no popup of that ID
     */
    public JPopupMenu createPopup(String id, Context context) {
        ItemGroup group = getGUIRegistry().getPopup(id);
        if (group == null) {
            return null;
        }
        return controllerFactory.createPopupController(group, new ContextRegistry(actions, context), true)
                .getComponent();
    }

    /**
     * The context of a popup opened by a mouse event; it holds the event.
     */
    protected Context createContext(MouseEvent e) {
        SimpleContext result = new SimpleContext();
        result.bind(MouseEvent.class, e);
        return result;
    }

    /**
     * Shows a popup of the active registry where the mouse event happened.
     *
     * @return the popup shown, or null if the registry has no popup of that ID
     */
    public JPopupMenu showPopup(String id, MouseEvent e) {
        JPopupMenu result = createPopup(id, createContext(e));
        if (result != null) {
            result.show((Component) e.getSource(), e.getX(), e.getY());
        }
        return result;
    }

    /**
     * Adds the items of the menu bar's help menu to a menu or popup.
     */
    public void populateHelpMenu(Container menu) {
        ItemGroup menuBar = getGUIRegistry().getMenuBar();
        Item help = menuBar != null ? menuBar.getItem(HELP_MENU_ID) : null;
        if (!(help instanceof ItemGroup)) {
            return;
        }
        ItemGroup group = (ItemGroup) help;
        for (int i = 0; i < group.getItemCount(); i++) {
            Item item = group.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (item.isSeparator()) {
                menu.add(new JSeparator());
            } else {
                Action action = actions.getAction(item.getID());
                if (action != null) {
                    menu.add(new JMenuItem(action));
                }
            }
        }
    }

    public boolean getUseLargeIcons() {
        return getGUIRegistry().getUseLargeIcons();
    }

    public void setUseLargeIcons(boolean largeIcons) {
        boolean old = getUseLargeIcons();
        getGUIRegistry().setUseLargeIcons(largeIcons);
        for (StyledController<JToolBar> controller : toolBarControllers.values()) {
            controller.setUseLargeIcons(largeIcons);
        }
        firePropertyChange("useLargeIcons", old, largeIcons);
    }

    public boolean isToolbarFloatable() {
        return toolbarFloatable;
    }

    public void setToolbarFloatable(boolean floatable) {
        boolean old = toolbarFloatable;
        toolbarFloatable = floatable;
        for (StyledController<JToolBar> controller : toolBarControllers.values()) {
            controller.getComponent().setFloatable(floatable);
        }
        for (JToolBar toolBar : customToolBars.values()) {
            toolBar.setFloatable(floatable);
        }
        firePropertyChange("toolbarFloatable", old, floatable);
    }

    /**
     * Puts every action of the module in the action map under its ID; null stops doing so.
     */
    public void setActionMap(ActionMap map) {
        this.actionMap = map;
        if (map != null) {
            for (String id : actions.getActionIDs()) {
                Action action = actions.getAction(id);
                if (action != null) {
                    map.put(id, action);
                }
            }
        }
    }

    public ActionMap getActionMap() {
        return actionMap;
    }

    /**
     * Binds the shortcuts of the active scheme to the component's window.
     */
    public void bindComponent(JComponent component) {
        shortcutManager.bindComponent(component, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public void updateUI() {
        if (menuBarController != null) {
            menuBarController.updateUI();
        }
        for (StyledController<JToolBar> controller : toolBarControllers.values()) {
            controller.updateUI();
        }
    }

    public void dispose() {
        disposeControllers();
        customToolBars.clear();
    }

    // ---- personalization ----

    public boolean isConfigurationLoaded() {
        return configurationLoaded;
    }

    public File getPersonalizationDirectory() {
        return personalizationDirectory;
    }

    public void setPersonalizationDirectory(File directory) {
        this.personalizationDirectory = directory;
    }

    public void setPersonalizationDirectory(String directory) {
        setPersonalizationDirectory(directory != null ? new File(directory) : null);
    }

    /**
     * Loads the personal changes stored in the personalization directory; missing files mean no
     * changes.
     */
    public void loadPersonalisation() throws IOException {
        if (personalizationDirectory != null) {
            File customization = new File(personalizationDirectory, CUSTOMIZATION_FILE);
            File shortcuts = new File(personalizationDirectory, SHORTCUTS_FILE);
            loadPersonalisation(customization.exists() ? customization.toURI().toString() : null,
                    shortcuts.exists() ? shortcuts.toURI().toString() : null);
        }
        configurationLoaded = true;
    }

    /**
     * Loads a registry customization and a shortcut set from URLs, file names or resource names,
     * serialized or in XML; either may be null.
     */
    public void loadPersonalisation(String configurationURL, String shortcutURL) throws IOException {
        if (configurationURL != null) {
            applyCustomization(read(configurationURL, CustomizationInfo.class));
        }
        if (shortcutURL != null) {
            read(shortcutURL, ShortcutsInfo.class).installShortcuts(shortcutManager);
        }
        configurationLoaded = true;
    }

    /**
     * Applies each configuration to a copy of the default registry of its ID and puts the result
     * in its place, then activates the customization's active registry. A configuration of an
     * unknown ID makes a new registry: a copy of its parent's default registry, or an empty one.
     */
    protected void applyCustomization(CustomizationInfo info) {
        for (Configuration config : info.getConfigurations()) {
            GUIRegistry registry = configuration.getDefaultRegistry(config.getID());
            if (registry == null) {
                registry = createRegistry(config);
            }
            config.configure(registry);
            configuration.reAddRegistry(registry);
        }
        if (info.getActive() != null && configuration.getRegistry(info.getActive()) != null) {
            configuration.setActiveID(info.getActive());
        }
        registryChanged();
    }

    private GUIRegistry createRegistry(Configuration config) {
        GUIRegistry parent = config.getParent() != null ? configuration.getDefaultRegistry(config.getParent()) : null;
        return parent != null ? new DefaultGUIRegistry(config.getID(), config.getDisplayName(), parent)
                : new DefaultGUIRegistry(config.getID(), config.getDisplayName());
    }

    /**
     * Stores the differences of every registry from its default, and the shortcuts, in the
     * personalization directory.
     */
    public void writePersonalisation() throws IOException {
        if (personalizationDirectory == null) {
            return;
        }
        if (!personalizationDirectory.isDirectory() && !personalizationDirectory.mkdirs()) {
            throw new IOException("Cannot create directory " + personalizationDirectory);
        }
        CustomizationInfo info = new CustomizationInfo(getActive());
        for (String id : configuration.getRegistryIDs()) {
            Configuration diff = new RegistryComparator(configuration.getDefaultRegistry(id),
                    configuration.getRegistry(id)).compare();
            if (diff.hasEntries() || diff.getDisplayName() != null || diff.isLargeIcons() != null) {
                info.addConfiguration(diff);
            }
        }
        write(new File(personalizationDirectory, CUSTOMIZATION_FILE), info);
        write(new File(personalizationDirectory, SHORTCUTS_FILE), new ShortcutsInfo(shortcutManager));
    }

    private static void write(File file, Object value) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        }
    }

    /**
     * Reads a customization or shortcut set, given by URL, file name or resource name, in Java
     * serialized form or in the XML form of {@link XMLConfigurationReader}.
     */
    private static <E> E read(String id, Class<E> type) throws IOException {
        InputStream is = Utils.getInputStream(id);
        if (is == null) {
            throw new IOException("Missing resource: " + id);
        }
        try (BufferedInputStream in = new BufferedInputStream(is)) {
            in.mark(2);
            boolean serialized = in.read() == 0xAC && in.read() == 0xED;
            in.reset();
            if (!serialized) {
                return type.cast(type == CustomizationInfo.class ? XMLConfigurationReader.readCustomization(in)
                        : XMLConfigurationReader.readShortcuts(in));
            }
            return type.cast(new ObjectInputStream(in).readObject());
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException("Invalid resource: " + id, e);
        }
    }

    /**
     * Controller of a toolbar made by the application: it only enables and disables it.
     */
    private static final class CustomToolBarController implements StyledController<JToolBar> {

        private final JToolBar toolBar;

        CustomToolBarController(JToolBar toolBar) {
            this.toolBar = toolBar;
        }

        @Override
        public JToolBar getComponent() {
            return toolBar;
        }

        @Override
        public boolean isEnabled() {
            return toolBar.isEnabled();
        }

        @Override
        public void setEnabled(boolean enabled) {
            toolBar.setEnabled(enabled);
            for (Component c : toolBar.getComponents()) {
                c.setEnabled(enabled);
            }
        }

        @Override
        public int getButtonMode() {
            return 0;
        }

        @Override
        public void setButtonMode(int mode) {
        }

        @Override
        public boolean getUseLargeIcons() {
            return false;
        }

        @Override
        public void setUseLargeIcons(boolean useLargeIcons) {
        }

        @Override
        public boolean getShowMenuIcons() {
            return false;
        }

        @Override
        public void setShowMenuIcons(boolean showMenuIcons) {
        }

        @Override
        public boolean getShowMnemonic() {
            return false;
        }

        @Override
        public void setShowMnemonic(boolean showMnemonic) {
        }

        @Override
        public void updateUI() {
            toolBar.updateUI();
        }

        @Override
        public void dispose() {
        }
    }

    /**
     * The module's actions as seen from a popup's context: a {@link PopupActionProvider} is
     * replaced by its instance for the context.
     */
    private static final class ContextRegistry extends ActionRegistry {

        private final ActionRegistry parent;
        private final Context context;

        ContextRegistry(ActionRegistry parent, Context context) {
            this.parent = parent;
            this.context = context;
        }

        @Override
        public Action getAction(String id) {
            Action action = parent.getAction(id);
            if (action instanceof PopupActionProvider) {
                return ((PopupActionProvider) action).createLocalInstance(context);
            }
            return action;
        }

        @Override
        public void configure(String id, String contextID, ActionProperties properties) {
            parent.configure(id, contextID, properties);
        }
    }
}
