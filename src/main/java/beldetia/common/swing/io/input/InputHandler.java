package beldetia.common.swing.io.input;

import beldetia.common.swing.io.FileContentAdaptor;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.io.File;
import java.util.Map;

/**
 * Hands the structures read from a file to the component that shows them.
 */
public interface InputHandler {

    /**
     * @param adaptor the component that receives the structures
     * @param molecules the structures by their record index in the file
     * @param notSelected true if every record of the file was read, not a chosen part
     * @param openedFile the file
     * @param globalProperties the display settings stored in the file, or null
     */
    void handleInput(FileContentAdaptor adaptor, Map<Integer, Molecule> molecules, boolean notSelected,
                     File openedFile, MPropertyContainer globalProperties);
}
