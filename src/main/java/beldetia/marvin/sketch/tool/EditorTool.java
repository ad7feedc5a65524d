package beldetia.marvin.sketch.tool;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * A sketcher tool: it receives the mouse gestures of the canvas and edits the document of the
 * editor through them. The button methods return a positive number when the structure may have
 * grown, pointer moves and drags return true when the canvas needs repainting.
 */
public interface EditorTool {

    void activate(ToolOwner owner, EditorContext context);

    void deactivate(ToolOwner owner);

    /**
     * Called when another tool takes this tool's place.
     */
    void release();

    /**
     * Forgets the state of the gesture in progress.
     */
    void reset();

    /**
     * Tells the tool that the document changed through it.
     */
    void setNotifiy();

    boolean isEnabled();

    boolean isSelector();

    boolean isRubber();

    boolean isClipboardEnabled();

    /**
     * @return the molecule the tool places (its template), or null
     */
    Molecule getMol();

    /**
     * @return the piece being placed by the tool, or null
     */
    Molecule getPiece();

    /**
     * @param o the new location of the tool's template
     */
    void moveTo(DPoint3 o);

    /**
     * @return 0 for no move, 1 translation, 2 rotation, 3 3D rotation of the current fragment
     */
    int getMoveMode();

    boolean isCurrentFragmentRotationEnabled();

    boolean isCurrentFragmentTranslationEnabled();

    boolean isFloatingObjectPainted();

    boolean isTemporaryObjectPaintingNeeded();

    void paintTemporaryObject(Graphics2D g);

    int buttonDown(boolean dblClick, int modifiers, MouseEvent ev);

    int buttonUp(int modifiers, boolean doHist, MouseEvent ev);

    boolean pointerMove(int modifiers, MouseEvent ev);

    boolean pointerDrag(int modifiers, MouseEvent ev);

    /**
     * @return true if the other tool places the same object as this one
     */
    boolean containedObjectEquals(EditorTool o);

    /**
     * @param transformations the transformations from molecule to screen coordinates
     * @return the object of the document under the pointer that this tool can point to, or null
     */
    PointedObject getPointedObject(MolPainterTransformations transformations);
}
