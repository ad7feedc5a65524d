package beldetia.marvin.view.modules.rasmolscripter.command;

import beldetia.marvin.view.modules.rasmolscripter.RasmolScriptExecutor;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * Prints the rest of its line.
 */
public class EchoCommand extends AbstractCommand {

    private String text = "";

    @Override
    public void parseAttributes(StreamTokenizer tokenizer) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (tokenizer.nextToken() != StreamTokenizer.TT_EOL && tokenizer.ttype != StreamTokenizer.TT_EOF) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (tokenizer.ttype == StreamTokenizer.TT_NUMBER) {
                double v = tokenizer.nval;
                sb.append(v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v));
            } else if (tokenizer.sval != null) {
                sb.append(tokenizer.sval);
            } else {
                sb.append((char) tokenizer.ttype);
            }
        }
        text = sb.toString();
    }

    @Override
    public void execute(RasmolScriptExecutor executor, CTransform3D baseTransform, DPoint3 rotationCenter) {
        executor.rasmolEcho(text);
    }
}
