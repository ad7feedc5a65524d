/*
 * Parses a RasMol rotate command, made of an axis word and an angle in degrees, and folds that
 * rotation into the shared base transform. parseAttributes reads exactly two tokens and throws on
 * anything else. execute builds a fresh rotation about the chosen axis through the supplied center
 * and composes it with baseTransform in place, so successive rotate commands accumulate.
 */
package beldetia.marvin.view.modules.rasmolscripter.command;

import beldetia.marvin.view.modules.rasmolscripter.RasmolScriptExecutor;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

import java.io.IOException;
import java.io.StreamTokenizer;

public class RotateCommand extends AbstractCommand {

    private static final int X_AXIS = 0;
    private static final int Y_AXIS = 1;
    private static final int Z_AXIS = 2;

    /**
     * -1 until parsed; with that value setRotationAxis changes nothing and the rotation stays the
     * identity.
     */
    private int axis = -1;
    private double rotationAngle = 0.0;

    @Override
    public void parseAttributes(StreamTokenizer tokenizer) throws IOException {
        axis = readAxis(tokenizer);
        rotationAngle = readRotation(tokenizer);
    }

    @Override
    public void execute(RasmolScriptExecutor executor, CTransform3D baseTransform, DPoint3 rotationCenter) {
        CTransform3D rotation = new CTransform3D();
        rotation.setIdentity();
        setRotationAxis(rotation);
        rotation.setRotationCenter(rotationCenter);
        // The new rotation is multiplied with the existing transform, and the product is copied
        // back into the caller's object rather than returned.
        rotation.mul(baseTransform);
        baseTransform.set(rotation);
    }

    private void setRotationAxis(CTransform3D rotation) {
        if (X_AXIS == axis) {
            rotation.setRotation(1., 0., 0., rotationAngle);
        } else if (Y_AXIS == axis) {
            rotation.setRotation(0., 1., 0., rotationAngle);
        } else if (Z_AXIS == axis) {
            rotation.setRotation(0., 0., 1., rotationAngle);
        }
    }

    private int readAxis(StreamTokenizer tokenizer) throws IOException {
        if (tokenizer.nextToken() == StreamTokenizer.TT_WORD) {
            // The axis word is matched case-insensitively, so X and x both select the x axis.
            String s = tokenizer.sval.toLowerCase();
            if (s.equals("x")) {
                return X_AXIS;
            } else if (s.equals("y")) {
                return Y_AXIS;
            } else if (s.equals("z")) {
                return Z_AXIS;
            }
        }
        throw new IOException("Axis not specified in rotate <axis> <angle>");
    }

    private double readRotation(StreamTokenizer tokenizer) throws IOException {
        if (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
            // Degrees become radians: 90 gives π/2, about 1.5708.
            return tokenizer.nval * Math.PI / 180.;
        }
        throw new IOException("Angle missing in rotate <axis> <angle>");
    }

}
