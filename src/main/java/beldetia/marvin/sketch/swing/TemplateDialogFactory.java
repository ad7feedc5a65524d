package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.swing.modules.TemplateLibraryManagerDialogImpl;
import beldetia.marvin.sketch.swing.templates.TemplateAction;
import beldetia.marvin.sketch.swing.templates.TemplateSelection;

import javax.swing.JComponent;

/**
 * Makes the template dialogs of the sketcher. The panel must be set before a dialog is made, since
 * the dialogs belong to the panel's window and act on its template handler.
 */
public interface TemplateDialogFactory {

    void setSketchPanel(SketchPanel panel);

    /**
     * Makes the template library manager.
     *
     * @param selection the selection kept between openings of the manager
     * @return the dialog, not yet shown
     */
    TemplateLibraryManagerDialogImpl createTemplateLibraryDialog(TemplateSelection selection);

    /**
     * Shows the properties of a template, which can be changed there.
     *
     * @param invoker the component the dialog is shown for
     * @param action the action of the template
     */
    void showTemplatePropertiesDialog(JComponent invoker, TemplateAction action);
}
