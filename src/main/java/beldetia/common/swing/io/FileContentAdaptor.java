package beldetia.common.swing.io;

import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The component that receives the structures read from a file: it replaces its content with them
 * or appends them.
 */
public interface FileContentAdaptor {

    /**
     * Replaces the content with the only structure of a file.
     */
    void setMoleculeFromFile(File file, Molecule molecule);

    /**
     * Replaces the content with structures of a file.
     *
     * @param file the file
     * @param moleculeMap the structures by their record index in the file
     * @param notSelected true if every record of the file was read, not a chosen part
     */
    void setMoleculesFromFile(File file, Map<Integer, Molecule> moleculeMap, boolean notSelected);

    /**
     * Adds a structure to the content.
     */
    void appendMolecule(Molecule molecule);

    /**
     * Adds structures to the content.
     */
    void appendMolecules(List<Molecule> molecules);

    /**
     * @param guiProperties the display settings stored in the file, or null
     */
    void setLoadedGUIProperties(MPropertyContainer guiProperties);
}
