package beldetia.marvin.view.modules.rasmolscripter.command;

import beldetia.marvin.view.modules.rasmolscripter.RasmolScriptExecutor;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * Sets the magnification of the cell in percent of the normal size (zoom 200 doubles it, zoom
 * without a number or "zoom on" gives 150, "zoom off" 100).
 */
public class ZoomCommand extends AbstractCommand {

    private double percent = 150;

    @Override
    public void parseAttributes(StreamTokenizer tokenizer) throws IOException {
        tokenizer.nextToken();
        if (tokenizer.ttype == StreamTokenizer.TT_NUMBER) {
            percent = tokenizer.nval;
            if (percent <= 0) {
                throw new IOException("Zoom must be positive in zoom <percent>");
            }
        } else if (tokenizer.ttype == StreamTokenizer.TT_WORD
                && ("off".equalsIgnoreCase(tokenizer.sval) || "false".equalsIgnoreCase(tokenizer.sval))) {
            percent = 100;
        } else if (!(tokenizer.ttype == StreamTokenizer.TT_WORD
                && ("on".equalsIgnoreCase(tokenizer.sval) || "true".equalsIgnoreCase(tokenizer.sval)))) {
            tokenizer.pushBack();
        }
    }

    /**
     * Scales the view about the rotation center so that its scale becomes the set percentage.
     */
    @Override
    public void execute(RasmolScriptExecutor executor, CTransform3D baseTransform, DPoint3 rotationCenter) {
        double current = baseTransform.getScale();
        if (current <= 0) {
            return;
        }
        CTransform3D zoom = new CTransform3D();
        zoom.setScale(percent / 100.0 / current);
        if (rotationCenter != null) {
            zoom.setRotationCenter(rotationCenter);
        }
        zoom.mul(baseTransform);
        baseTransform.set(zoom);
    }
}
