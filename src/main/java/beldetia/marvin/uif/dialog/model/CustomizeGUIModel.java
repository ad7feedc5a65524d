package beldetia.marvin.uif.dialog.model;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.util.bean.Model;

/**
 * The model of the customization dialog: the toolbar manager, the menu editing and the shortcut
 * schemes of a module, with the providers of their sub-dialogs.
 */
public class CustomizeGUIModel extends Model {

    private final GUIRegistry registry;
    private final ActionRegistry actions;
    private final DialogProvider menuMoveDialog;
    private final ToolBarManagerModel toolBarModel;
    private final SchemeManagerModel schemeModel;

    public CustomizeGUIModel(GUIRegistry registry, ActionRegistry actions, ShortcutManager shortcuts,
            DialogProvider categoriesDialog, DialogProvider menuMoveDialog, DialogProvider shortcutEditor) {
        this.registry = registry;
        this.actions = actions;
        this.menuMoveDialog = menuMoveDialog;
        this.toolBarModel = new ToolBarManagerModel(registry, actions, categoriesDialog, true);
        this.schemeModel = new SchemeManagerModel(shortcuts, actions, shortcutEditor);
    }

    public GUIRegistry getRegistry() {
        return registry;
    }

    public ActionRegistry getActions() {
        return actions;
    }

    public ToolBarManagerModel getToolBarModel() {
        return toolBarModel;
    }

    public SchemeManagerModel getSchemeModel() {
        return schemeModel;
    }

    /**
     * @return the provider of the dialog reordering a menu's items ({@link ItemGroupModel})
     */
    public DialogProvider getMenuMoveDialog() {
        return menuMoveDialog;
    }

    public void release() {
        toolBarModel.release();
    }
}
