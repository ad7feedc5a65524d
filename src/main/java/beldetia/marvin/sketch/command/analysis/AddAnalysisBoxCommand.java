package beldetia.marvin.sketch.command.analysis;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.graphics.MAnalysisBox;

import java.util.List;

import javax.swing.Action;

/**
 * Adds an analysis box to each molecule of the sketch (or of the selection) and disables the
 * action that inserts them, since a box is then present; the boxes follow the structure from then
 * on (see {@link UpdateAnalysisBoxCommand}).
 */
public class AddAnalysisBoxCommand extends AbstractAnalysisBoxCommand {

    public AddAnalysisBoxCommand(String termSettings, Action action) {
        super(termSettings, action);
    }

    @Override
    public void execute(EditorContext context) {
        List<MAnalysisBox> added = addBoxes(context);
        if (added.isEmpty()) {
            return;
        }
        if (getAction() != null) {
            enableAction(false);
        }
        new UpdateAnalysisBoxCommand(null).execute(context);
        doHistorize(context);
    }
}
