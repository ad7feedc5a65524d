/*
 * Shows a CategoriesModel in a dialog built from a CategoriesView, with a close button bar.
 * Construction only stores the model and sets the title from the shared dialog bundle; the view is
 * created later, when buildContentPanel runs.
 */
package beldetia.marvin.uif.dialog;

import beldetia.marvin.uif.dialog.model.CategoriesModel;
import beldetia.marvin.uif.dialog.model.DialogProvider;
import beldetia.marvin.uif.dialog.view.CategoriesView;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * An UI dialog to show a list of module's categories and to modify their order.
 */
public class CategoriesDialog extends AbstractDialog {

    /**
     * Lets callers open the dialog from an untyped model; any model that is not a CategoriesModel
     * makes the cast throw ClassCastException.
     */
    static DialogProvider PROVIDER = (Window owner, Object dialogModel) -> {
        return create(owner, (CategoriesModel) dialogModel);
    };

    //Models
    private CategoriesModel model;

    //Locale

    private ResourceBundle bundle;

    public CategoriesDialog(final Dialog owner, CategoriesModel model) {
        super(owner);
        init(model);
    }

    public CategoriesDialog(final Frame owner, CategoriesModel model) {
        super(owner);
        init(model);
    }

    //Construction Support
    public static CategoriesDialog create(final Window owner, final CategoriesModel model) {
        // Owners that are not Frames, null included, go to the Dialog constructor; a Window of any
        // other kind fails the cast.
        if (owner instanceof Frame) {
            return new CategoriesDialog((Frame) owner, model);
        } else {
            return new CategoriesDialog((Dialog) owner, model);
        }
    }

    private void init(final CategoriesModel model) {
        bundle = ResourceBundle.getBundle("beldetia.marvin.uif.dialog.dialog");
        setTitle(Utils.getString(bundle, "CategoriesDialog.title", ""));
        this.model = model;
    }

    protected JComponent buildButtonBar() {
        return super.buildCloseButtonBar(false);
    }

    protected JComponent buildContentPanel() {
        final CategoriesView view = new CategoriesView(model);
        // Makes the view's default button the root pane's default, so Enter activates it anywhere
        // in the dialog.
        getRootPane().setDefaultButton(view.getDefaultButton());
        return view.getComponent();
    }

}
