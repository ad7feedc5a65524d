package beldetia.marvin.sketch.swing;

import beldetia.struc.MObject;

/**
 * Edits a graphical object of the sketch in place, for example the text of a text box.
 */
public interface MObjectEditor {

    /**
     * @param o the object edited from now on
     */
    void setMObject(MObject o);

    void beginEditing();

    void endEditing();
}
