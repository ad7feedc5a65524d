package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.command.CallableSketchCommand;
import beldetia.marvin.sketch.command.RunnableSketchCommand;

/**
 * Runs sketch commands on the editor and updates the panel afterwards.
 */
public interface CommandExcecutor {

    void execute(RunnableSketchCommand command);

    void execute(CallableSketchCommand command);
}
