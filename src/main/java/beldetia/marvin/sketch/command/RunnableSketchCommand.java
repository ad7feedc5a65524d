package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;

/**
 * An editing step of the sketcher, run on the editor's context.
 */
public interface RunnableSketchCommand {

    /**
     * @param context the context of the editor
     */
    void execute(EditorContext context);
}
