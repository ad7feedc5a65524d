package beldetia.marvin.sketch.command.analysis;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MDocument;
import beldetia.struc.graphics.MAnalysisBox;

/**
 * Removes every analysis box of the document.
 */
public class RemoveAnalysisBoxCommand extends AbstractAnalysisBoxCommand {

    @Override
    public void execute(EditorContext context) {
        if (context == null) {
            return;
        }
        MDocument doc = context.getDocument();
        for (MAnalysisBox box : getBoxes(doc)) {
            doc.removeObject(box);
        }
    }
}
