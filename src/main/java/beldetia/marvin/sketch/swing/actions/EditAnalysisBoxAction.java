package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.analysisbox.EditAnalysisBoxUI;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.graphics.MAnalysisBox;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Opens the dialog that chooses the terms of the pointed analysis box. Offered in the pop-up of
 * an analysis box only.
 */
public class EditAnalysisBoxAction extends AbstractSketchAction implements PopupActionProvider {

    private static final long serialVersionUID = 1L;

    public EditAnalysisBoxAction() {
    }

    public EditAnalysisBoxAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new EditAnalysisBoxUI().showDialog(getEditor().getContext(), getPanel(),
                SwingUtilities.getWindowAncestor(getPanel()));
    }

    @Override
    public Action createLocalInstance(Context context) {
        return lookupMObject(context) instanceof MAnalysisBox ? this : null;
    }
}
