/*
 * Turns a RasMol display keyword such as spacefill into a rendering style for one view cell. The
 * constructor builds a name-to-style table by pairing RenderingStyle.styles() and
 * RenderingStyle.values() by index, plus the cpk alias. parseAttributes checks the keyword against
 * that table and decides from the following token whether the style is switched on; execute
 * applies the style only in that case.
 */
package beldetia.marvin.view.modules.rasmolscripter.command;

import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.view.modules.rasmolscripter.RasmolScriptExecutor;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Hashtable;

public class RenderingCommand extends AbstractCommand {

    private final Hashtable<String, RenderingStyle> styles = new Hashtable<>();

    private String style = "";
    private boolean isTurningOn = false;

    public RenderingCommand() {
        for (int i = 0; i < RenderingStyle.values().length; i++) {
            styles.put(RenderingStyle.styles()[i], RenderingStyle.values()[i]);
        }
        /* alias: */
        styles.put("cpk", RenderingStyle.SPACEFILL);
    }

    @Override
    public void parseAttributes(StreamTokenizer tokenizer) throws IOException {
        // The style name is the current token, so the tokenizer must already stand on the command
        // word; the name is looked up exactly as written, with no change of case.
        style = tokenizer.sval;
        checkStyleExistence(style);
        tokenizer.nextToken();
        if (tokenizer.ttype== StreamTokenizer.TT_WORD) {
            String s = tokenizer.sval.toLowerCase();
            if (s.equals("on") || s.equals("true")) {
                isTurningOn = true;
            } else if ((style.equals("cpk") || style.equals("spacefill")) && (s.equals("temperature") || s.equals("user"))) {
                isTurningOn = true;
            } else if (!s.equals("off") && !s.equals("false")) {
                isTurningOn = true;
                tokenizer.pushBack();
            }
        } else if (tokenizer.ttype== StreamTokenizer.TT_NUMBER) {
            // A numeric argument such as 300 is consumed, but its value is not stored.
            isTurningOn = true;
        } else {
            isTurningOn = true;
            tokenizer.pushBack();
        }

    }

    @Override
    public void execute(RasmolScriptExecutor executor, CTransform3D baseTransform, DPoint3 rotationCenter) {
        // An off request does nothing here; the cell keeps whatever style it had.
        if (isTurningOn) {
            executor.rasmolSetRendering(getTargetCellIndex(), styles.get(style));
        }
    }

    private void checkStyleExistence (String styleName) throws IOException {
        if (styles.get(styleName) == null) {
            throw new IOException("Rendering style is not known by Marvin.");
        }
    }

}
