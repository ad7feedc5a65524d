/*
 * Parses the argument of a RasMol-style center command and later moves one view cell's rotation
 * center. parseAttributes picks one of three modes from the next token: an atom index, a bracketed
 * x, y, z point, or the molecule's computed center when neither follows. execute reads that mode
 * to choose the point, installs the base transform, sets the center, and then transforms the point
 * by the base transform.
 */
package beldetia.marvin.view.modules.rasmolscripter.command;

import beldetia.marvin.view.modules.rasmolscripter.RasmolScriptExecutor;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.StreamTokenizer;

public class CenterCommand extends AbstractCommand {

    /**
     * Bracketed coordinates are divided by this value, so [500, 0, -250] becomes (2.0, 0.0, -1.0).
     */
    private final int RASMOL_SCALE_DIVIDER = 250;

    /**
     * -1 means no atom was given; execute takes the atom path only for a non-negative index.
     */
    private int centerAtomIndex = -1;
    private DPoint3 centerPoint = null;
    private boolean centerToGravityPoint = false;

    @Override
    public void parseAttributes(StreamTokenizer tokenizer) throws IOException {
        tokenizer.nextToken();
        if (tokenizer.ttype== StreamTokenizer.TT_NUMBER) {
            // The cast truncates toward zero, so 3.7 selects atom 3.
            centerAtomIndex = (int) (tokenizer.nval + 0.0);
        } else if (tokenizer.ttype== '[') {
            // Every check below throws this one exception instance, so any malformed part of the
            // bracket reports the same message.
            IOException ex = new IOException("Syntax error in center/centre [x, y, z]");
            centerPoint = new DPoint3();
            checkIfNextTokenIsNumber(tokenizer, ex);
            centerPoint.x = tokenizer.nval / RASMOL_SCALE_DIVIDER;
            checkComma(tokenizer, ex);
            checkIfNextTokenIsNumber(tokenizer, ex);
            centerPoint.y = tokenizer.nval / RASMOL_SCALE_DIVIDER;
            checkComma(tokenizer, ex);
            checkIfNextTokenIsNumber(tokenizer, ex);
            centerPoint.z = tokenizer.nval / RASMOL_SCALE_DIVIDER;
            tokenizer.nextToken();
            if (tokenizer.ttype!= ']') {
                throw ex;
            }
        } else {
            // The token belongs to whatever follows, so it goes back to the stream for the next
            // reader, and the computed center is used.
            tokenizer.pushBack();
            centerToGravityPoint = true;
        }
    }

    @Override
    public void execute(RasmolScriptExecutor executor, CTransform3D baseTransform, DPoint3 rotationCenter) {
        Molecule mol = executor.rasmolGetMolecule(getTargetCellIndex());
        if (mol == null) {
            return;
        }
        
        DPoint3 rotation = null;

        if (centerAtomIndex >= 0) {
            rotation = mol.getAtom(centerAtomIndex).getLocation();
        } else {
            rotation = mol.calcCenter();
            if (!centerToGravityPoint) {
                // For a bracketed point, the object returned by calcCenter serves only as a holder
                // and is overwritten with the parsed coordinates.
                rotation.set(centerPoint);
            }
        }
        
        executor.rasmolSetTransform(getTargetCellIndex(), baseTransform);
        executor.rasmolSetCenter(getTargetCellIndex(), rotation);
        // The point is transformed only after it has been passed to the executor as the new
        // center.
        baseTransform.transform(rotation);
       
    }

    private void checkIfNextTokenIsNumber(StreamTokenizer tokenizer, IOException ex) throws IOException {
        tokenizer.nextToken();
        if (tokenizer.ttype!= StreamTokenizer.TT_NUMBER) {
            throw ex;
        }
    }

    private void checkComma(StreamTokenizer tokenizer, IOException ex) throws IOException {
        tokenizer.nextToken();
        if (tokenizer.ttype!= ',') {
            throw ex;
        }
    }

}
