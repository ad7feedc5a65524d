package beldetia.marvin.view.modules.rasmolscripter.command;

import beldetia.marvin.view.modules.rasmolscripter.ScriptCommand;

import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * Base of the script commands: the target cell, no arguments, and running on the event dispatch
 * thread.
 */
public abstract class AbstractCommand implements ScriptCommand {

    private int targetCellIndex;

    @Override
    public void parseAttributes(StreamTokenizer tokenizer) throws IOException {
    }

    @Override
    public void setTargetCellIndex(int cellIndex) {
        targetCellIndex = cellIndex;
    }

    @Override
    public int getTargetCellIndex() {
        return targetCellIndex;
    }

    @Override
    public boolean shoudRunOnEDT() {
        return true;
    }
}
