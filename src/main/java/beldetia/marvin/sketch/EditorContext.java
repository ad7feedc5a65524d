package beldetia.marvin.sketch;

import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.MDocument;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.Molecule;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * What a sketch command or tool sees of the editor: the document, its main molecule, the
 * selection, the pointed object and the piece being placed, and the few editor steps a command
 * takes (unselect, record in the history).
 */
public class EditorContext {

    private final MolEditor editor;

    public EditorContext(MolEditor editor) {
        this.editor = editor;
    }

    public MolEditor getEditor() {
        return editor;
    }

    public MDocument getDocument() {
        return editor.getDocument();
    }

    /**
     * @return the main molecule of the document
     */
    public Molecule getContainedMolecule() {
        return editor.getMol();
    }

    /**
     * @return the selection as a document over the document's own atoms
     */
    public MSelectionDocument getSelection() {
        return editor.getSelectionDoc();
    }

    public PointedObject getPointedObject() {
        return editor.getPointedObject();
    }

    /**
     * @return the piece the current tool places, or null
     */
    public Molecule getPiece() {
        return editor.getPiece();
    }

    public void unselect() {
        editor.unselect();
    }

    /**
     * Records the document in the history without telling the listeners that the molecule
     * changed.
     *
     * @param edited true if the document counts as edited by the change
     */
    public void histrorizeWithNoMolPropertyChange(boolean edited) {
        editor.historize(false);
        if (edited) {
            editor.setDocumentEdited();
        }
    }

    /**
     * Keeps the painted area's corner at the top left of a canvas of the given size when the
     * document fits in it, so a small document does not drift off the canvas.
     *
     * @param canvasSize the size of the canvas
     */
    public void updateEditorCorner(Dimension canvasSize) {
        java.awt.Rectangle r = editor.getPainter().getBoundsFor(editor.getDocument());
        Point2D c = editor.getPainter().getCorner();
        double x = c.getX();
        double y = c.getY();
        if (r.width <= canvasSize.width) {
            x = Math.min(x, 0);
        }
        if (r.height <= canvasSize.height) {
            y = Math.min(y, 0);
        }
        editor.getPainter().setCorner(new Point2D.Double(x, y));
    }
}
