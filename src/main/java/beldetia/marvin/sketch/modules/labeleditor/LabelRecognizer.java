package beldetia.marvin.sketch.modules.labeleditor;

import beldetia.struc.Molecule;

/**
 * Turns a typed label into a molecule. A null result means this recognizer cannot handle the
 * label, so another one may be tried.
 */
public interface LabelRecognizer {

    /**
     * Convert the given label (other atom, atomlist, query label, electron config) into a molecule,
     * returns this molecule if it successfully can translate to it and return null otherwise
     *
     * @param context information about the given label.
     * @return the label as a proper molecule
     */
    Molecule accept(LabelEditorContext context);

}
