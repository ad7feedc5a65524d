package beldetia.marvin.view.modules.rasmolscripter;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * A parsed command of a RasMol script.
 */
public interface ScriptCommand {

    /**
     * Reads the arguments of the command; the command word was read already.
     *
     * @param tokenizer the tokenizer of the script
     * @throws IOException on a syntax error
     */
    void parseAttributes(StreamTokenizer tokenizer) throws IOException;

    /**
     * @param executor the view the script runs on
     * @param baseTransform the view transformation of the cell, changed in place by the command
     * @param rotationCenter the center of rotations
     */
    void execute(RasmolScriptExecutor executor, CTransform3D baseTransform, DPoint3 rotationCenter);

    void setTargetCellIndex(int cellIndex);

    /**
     * @return the cell the command works on
     */
    int getTargetCellIndex();

    /**
     * @return true if the command runs on the event dispatch thread (it touches the view)
     */
    boolean shoudRunOnEDT();
}
