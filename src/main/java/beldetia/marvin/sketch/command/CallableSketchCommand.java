package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;

/**
 * An editing step of the sketcher that leaves work for the panel: it edits the document and
 * returns the worker that updates the panel afterwards.
 */
public interface CallableSketchCommand {

    /**
     * @param context the context of the editor
     * @return the worker the panel runs after the edit
     * @throws Exception if the edit fails
     */
    SketchCommandWorker call(EditorContext context) throws Exception;
}
