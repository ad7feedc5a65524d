/*
 * Shows a ShortcutModel through a ShortcutEditorView in a dialog with OK and Cancel buttons. The
 * constructors load the shared dialog bundle, set the title from the ShortcutDialog.title key and
 * keep the model for the view built in buildContentPanel.
 */
package beldetia.marvin.uif.dialog;

import beldetia.marvin.uif.dialog.model.DialogProvider;
import beldetia.marvin.uif.dialog.model.ShortcutModel;
import beldetia.marvin.uif.dialog.view.ShortcutEditorView;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * An UI dialog to modify the keyboard shortcuts related to the commands of Marvin.
 */
public class ShortcutEditorDialog extends AbstractDialog {

    /**
     * Unlike the other dialogs' providers, this one is public; it casts the untyped model, so a
     * model that is not a ShortcutModel throws ClassCastException.
     */
    public static final DialogProvider PROVIDER = (Window owner, Object dialogModel) -> {
        return create(owner, (ShortcutModel) dialogModel);
    };
    
    //Models
    private ShortcutModel model;

    //Localization
    private ResourceBundle bundle;

    public ShortcutEditorDialog(final Dialog owner, ShortcutModel model) {
        super(owner);
        init(model);
    }

    public ShortcutEditorDialog(final Frame owner, ShortcutModel model) {
        super(owner);
        init(model);
    }

    //Construction Support
    public static ShortcutEditorDialog create(final Window owner, final ShortcutModel model) {
        // Any owner that is not a Frame, null included, goes to the Dialog constructor, where a
        // Window of any other kind fails the cast.
        if (owner instanceof Frame) {
            return new ShortcutEditorDialog((Frame) owner, model);
        } else {
            return new ShortcutEditorDialog((Dialog) owner, model);
        }
    }

    private void init(final ShortcutModel model) {
        bundle = ResourceBundle.getBundle("beldetia.marvin.uif.dialog.dialog");
        setTitle(Utils.getString(bundle, "ShortcutDialog.title", ""));
        this.model = model;
    }

    protected JComponent buildButtonBar() {
        return super.buildOKCancelButtonBar();
    }

    protected JComponent buildContentPanel() {
        return new ShortcutEditorView(model).getComponent();
    }

}
