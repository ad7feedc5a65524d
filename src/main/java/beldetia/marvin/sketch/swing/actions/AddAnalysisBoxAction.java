package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.command.analysis.AddAnalysisBoxCommand;

import java.awt.event.ActionEvent;

/**
 * Inserts an analysis box (the configured terms of the structure) next to the sketched
 * structure.
 */
public class AddAnalysisBoxAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
        getPanel().execute(new AddAnalysisBoxCommand(getUserSettings().getAnalysisBoxTerms(), this));
    }
}
