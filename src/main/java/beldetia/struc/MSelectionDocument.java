package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

/**
 * The document of a selection: its main structure is a {@link SelectionMolecule} holding the
 * selected atoms and bonds, its other objects are the selected graphical objects. Adding a
 * selection to this document does not move the atoms out of their own molecules.
 */
@PublicApi
public class MSelectionDocument extends MDocument {
    private static final long serialVersionUID = -2620435830470577218L;

    /**
     * Creates a selection document with an empty selection.
     */
    public MSelectionDocument() {
        this(new SelectionMolecule());
    }

    /**
     * Creates a selection document around the given selection.
     *
     * @param sel the selected atoms and bonds
     */
    public MSelectionDocument(SelectionMolecule sel) {
        super(sel);
    }

    @Override
    protected MDocument newDocument(MoleculeGraph main) {
        return new MSelectionDocument(main instanceof SelectionMolecule
                ? (SelectionMolecule) main : new SelectionMolecule());
    }
}
