package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;

/**
 * Base of the sketch commands: after the edit a command records the document in the history,
 * as a chemical change (the molecule changed) unless the command says otherwise.
 */
public abstract class DefaultRunnableSketchCommand implements RunnableSketchCommand {

    /** False for a command that changes no chemistry (graphics, selection, view). */
    protected boolean isChemicalChange = true;

    /**
     * Records the document in the history of the editor.
     *
     * @param context the context of the editor
     */
    protected void doHistorize(EditorContext context) {
        context.getEditor().historize(isChemicalChange);
    }
}
