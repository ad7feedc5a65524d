package beldetia.marvin.view.modules.rasmolscripter.command;

import beldetia.marvin.view.modules.rasmolscripter.RasmolScriptExecutor;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * Waits the given number of seconds before the next command; it waits off the event dispatch
 * thread so the view stays responsive.
 */
public class DelayCommand extends AbstractCommand {

    private double seconds;

    @Override
    public void parseAttributes(StreamTokenizer tokenizer) throws IOException {
        if (tokenizer.nextToken() != StreamTokenizer.TT_NUMBER) {
            throw new IOException("Number of seconds missing in delay <seconds>");
        }
        seconds = tokenizer.nval;
    }

    @Override
    public void execute(RasmolScriptExecutor executor, CTransform3D baseTransform, DPoint3 rotationCenter) {
        try {
            Thread.sleep(Math.round(seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean shoudRunOnEDT() {
        return false;
    }
}
