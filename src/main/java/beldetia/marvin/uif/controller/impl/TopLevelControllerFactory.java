package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.component.ButtonFactory;
import beldetia.marvin.uif.component.DefaultButtonFactory;
import beldetia.marvin.uif.component.DefaultMenuFactory;
import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.controller.StyledController;
import beldetia.marvin.uif.controller.TopLevelController;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.ToolBarGroup;

import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Creates the controllers of the top-level containers of a module from its item groups. Each
 * controller gets its own item controller factory, whose bindings follow the controller's
 * context; the face names are "menu", "popup" and "toolbar".
 */
public class TopLevelControllerFactory {

    public static final String MENU_FACE = "menu";
    public static final String POPUP_FACE = "popup";
    public static final String TOOLBAR_FACE = "toolbar";

    private final ActionRegistry registry;
    private ButtonFactory buttonFactory = DefaultButtonFactory.getInstance();
    private MenuFactory menuFactory = DefaultMenuFactory.getInstance();

    public TopLevelControllerFactory(ActionRegistry registry) {
        this.registry = registry;
    }

    public void setButtonFactory(ButtonFactory buttonFactory) {
        this.buttonFactory = buttonFactory;
    }

    public void setMenuFactory(MenuFactory menuFactory) {
        this.menuFactory = menuFactory;
    }

    private DefaultControllerFactory createItemFactory(ActionRegistry actions, String face) {
        return new DefaultControllerFactory(actions, face, buttonFactory, menuFactory);
    }

    private <T extends AbstractTopLevelController<?, ?>> T configure(T controller) {
        controller.setButtonFactory(buttonFactory);
        controller.setMenuFactory(menuFactory);
        return controller;
    }

    public TopLevelController<JMenuBar> createMenuBarController(ItemGroup menuBar) {
        DefaultControllerFactory factory = createItemFactory(registry, MENU_FACE);
        return configure(new MenuBarControllerImpl(menuBar, factory.getBindingManager(), factory));
    }

    /**
     * Creates a popup controller over the given actions (which may stand for a context).
     *
     * @param disposeOnClose whether the controller disposes itself when the popup closes
     */
    public TopLevelController<JPopupMenu> createPopupController(ItemGroup popup, ActionRegistry actions,
            boolean disposeOnClose) {
        DefaultControllerFactory factory = createItemFactory(actions, POPUP_FACE);
        return configure(new PopupControllerImpl(popup, factory.getBindingManager(), factory, disposeOnClose));
    }

    public StyledController<JToolBar> createToolBarController(ToolBarGroup toolBar) {
        DefaultControllerFactory factory = createItemFactory(registry, TOOLBAR_FACE);
        return configure(new ToolBarControllerImpl(toolBar, factory.getBindingManager(), factory));
    }
}
