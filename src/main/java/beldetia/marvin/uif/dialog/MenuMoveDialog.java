/*
 * Shows an ItemGroupModel through an ItemMoveView in a dialog with a close button bar. The
 * constructors store the model and set the title; the view is created only when buildContentPanel
 * runs.
 */
package beldetia.marvin.uif.dialog;

import beldetia.marvin.uif.dialog.model.DialogProvider;
import beldetia.marvin.uif.dialog.model.ItemGroupModel;
import beldetia.marvin.uif.dialog.view.ItemMoveView;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * A dialog component which able to let run the {@link ItemMoveView} in an ordinary modal dialog window.
 * The view component moves the sub commands of an ItemGroup.
 */
public class MenuMoveDialog extends AbstractDialog {

    /**
     * Adapts create to the untyped provider signature; a model of another type makes the cast
     * throw ClassCastException.
     */
    static final DialogProvider PROVIDER = (Window owner, Object dialogModel) -> {
        return create(owner, (ItemGroupModel) dialogModel);
    };

    //Models
    private ItemGroupModel model;

    //Locale
    private ResourceBundle bundle;

    public MenuMoveDialog(final Dialog owner, ItemGroupModel model) {
        super(owner);
        init(model);
    }

    public MenuMoveDialog(final Frame owner, ItemGroupModel model) {
        super(owner);
        init(model);
    }

    //Core Create method
    public static MenuMoveDialog create(final Window owner, final ItemGroupModel model) {
        // A non-Frame owner, null included, is handed to the Dialog constructor.
        if (owner instanceof Frame) {
            return new MenuMoveDialog((Frame) owner, model);
        } else {
            return new MenuMoveDialog((Dialog) owner, model);
        }
    }

    private void init(final ItemGroupModel model) {
        this.model = model;
        //Locale
        bundle = ResourceBundle.getBundle(MenuMoveDialog.class.getName());
        // The bundle is named after this class's fully qualified name rather than the shared
        // dialog bundle, and getString throws MissingResourceException if dialog.title is missing
        // from it.
        setTitle(bundle.getString("dialog.title"));
    }

    protected JComponent buildButtonBar() {
        return super.buildCloseButtonBar();
    }

    protected JComponent buildContentPanel() {
        return new ItemMoveView(model).getComponent();
    }

}
