package beldetia.marvin.uif.dialog;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.dialog.model.CustomizeGUIModel;
import beldetia.marvin.uif.dialog.model.DialogProvider;
import beldetia.marvin.uif.dialog.view.CustomizeView;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * This class represents the UI customization dialog. Contains tabs: component menu, toolbar customization, shortcuts.
 * The dialog is responsible for initializing other customization dialogs and holds the reference to models.
 */
@SuppressWarnings("serial")
public class CustomizeDialog extends AbstractDialog {

    /**
     * The dialog model passed in must be a GUIModule.
     */
    static final DialogProvider PROVIDER = (Window owner, Object dialogModel) -> {
        return create(owner, (GUIModule) dialogModel);
    };

    private ResourceBundle bundle;
    private CustomizeGUIModel model;

    private GUIRegistry guiRegistryClone;

    private ModuleConfiguration moduleConf;

    public CustomizeDialog(final Dialog owner, CustomizeGUIModel model) {
        this(owner, model, null);
    }

    public CustomizeDialog(final Frame owner, CustomizeGUIModel model) {
        this(owner, model, null);
    }

    public CustomizeDialog(final Dialog owner, CustomizeGUIModel model, final ModuleConfiguration modulConfig) {
        super(owner);
        // The registry snapshot is taken before the model is attached, so reset can restore the
        // state from before any edits.
        initMemento(modulConfig);
        init(model);
    }

    public CustomizeDialog(final Frame owner, CustomizeGUIModel model, final ModuleConfiguration modulConfig) {
        super(owner);
        initMemento(modulConfig);
        init(model);
    }

    //Construction Support

    /**
     * @param owner The parent window.
     * @param modul The selected GUI module.
     * @return The dialog object.
     */
    public static CustomizeDialog create(final Window owner, final GUIModule modul) {
        return create(owner, modul.getGUIRegistry(), modul.getActions(), modul.getShortcutManager(), modul.getModuleConfiguration());
    }

    /**
     * Any non-Frame owner is cast to Dialog; other Window types throw ClassCastException.
     */
    public static CustomizeDialog create(final Window owner, final CustomizeGUIModel model, final ModuleConfiguration modulConfig) {
        if (owner instanceof Frame) {
            return new CustomizeDialog((Frame) owner, model, modulConfig);
        } else {
            return new CustomizeDialog((Dialog) owner, model, modulConfig);
        }
    }

    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Deprecated(forRemoval = true)
    public static CustomizeDialog create(final Window owner, final CustomizeGUIModel model) {
        return create(owner, model, null);
    }

    /**
     * Builds a new CustomizeGUIModel from the given parameters and passes it to the
     * create method which builds the dialog.
     *
     * @param owner          The owner of the customizeDialog window.
     * @param guiReg         The GUI registry to customize.
     * @param allAc          The registry of the available actions.
     * @param shortcutM      The shortcut manager.
     * @param moduleConf     The module configuration, may be null.
     * @return               The dialog object.
     */
    public static CustomizeDialog create(final Window owner, final GUIRegistry guiReg, final ActionRegistry allAc, final ShortcutManager shortcutM, final ModuleConfiguration moduleConf) {
        // Wires the child dialog providers into the model so it can open the category, menu-move
        // and shortcut dialogs.
        return create(owner, new CustomizeGUIModel(guiReg, allAc, shortcutM, CategoriesDialog.PROVIDER, MenuMoveDialog.PROVIDER, ShortcutEditorDialog.PROVIDER), moduleConf);
    }

    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Deprecated(forRemoval = true)
    public static CustomizeDialog create(final Window owner, final GUIRegistry guiReg, final ActionRegistry allAc, final ShortcutManager shortcutM) {
        return create(owner, guiReg, allAc, shortcutM, null);
    }

    private void initMemento(final ModuleConfiguration modulConfig) {
        try {
            if (null != modulConfig) {
                this.moduleConf = modulConfig;
                // The deep copy is the memento; reset re-adds it to the configuration. It is
                // skipped when the configuration is null.
                guiRegistryClone = this.moduleConf.getActiveRegistry().clone();
            }
        } catch (Throwable t) {
            // Rethrows checked exceptions from clone without wrapping them; rethrow never returns
            // normally.
            throw rethrow(t);
        }
    }

    private void init(final CustomizeGUIModel model) {
        bundle = ResourceBundle.getBundle("beldetia.marvin.uif.dialog.dialog");
        setTitle(bundle.getString("CustomizeDialog.title"));
        this.model = model;
    }

    @Override
    public void apply() {
        model.release();
    }

    @Override
    public void reset() {
        // With no configuration there is no snapshot, so cancelling only releases the model.
        if (null != this.moduleConf) {
            this.addMementoRegistry();
        }
        model.release();
    }

    private void addMementoRegistry() {
        this.moduleConf.reAddRegistry(this.guiRegistryClone);
    }

    protected JComponent buildButtonBar() {
        return super.buildOKCancelButtonBar();
    }

    protected JComponent buildContentPanel() {
        return new CustomizeView(model).getComponent();
    }

    /**
     * Generic cast trick: T is inferred as RuntimeException, so a checked Throwable passes through
     * undeclared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
