package beldetia.marvin.sketch;

import beldetia.struc.Molecule;

/**
 * Receives the changes of the editor that its panel reports to the outside.
 */
public interface EditorListener {

    /**
     * @param selectionState a description of what is selected
     * @param hasSelection true if anything is selected
     */
    void selectionChanged(String selectionState, boolean hasSelection);

    void rgroupCreated();

    void moleculeChanged(Molecule oldValue, Molecule newValue);

    void moleculeChanged(String property, Molecule newValue);
}
