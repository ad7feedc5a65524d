/*
 * Tracks the largest number of polylines, and of arrows among them, that the editor's document
 * held at any one point. collectDataOn registers the counter as a history listener. Each
 * "undoEnabled" event then recounts all document objects, and the two maxima are only ever raised.
 */
package beldetia.marvin.collecting.data.property;

import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MEFlow;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MReactionSign;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.stream.Collectors;

public class PolyLineCount implements PropertyChangeListener {

    private final MolEditor editor;
    private int maxPolyLineCount;
    private int maxArrowCount;

    private PolyLineCount(MolEditor editor) {
        this.editor = editor;
        maxArrowCount = 0;
        maxPolyLineCount = 0;
    }

    /**
     * Use this factory rather than the constructor: it registers the counter with the editor's
     * history, and without that the maxima stay at zero.
     */
    public static PolyLineCount collectDataOn(MolEditor editor) {
        PolyLineCount counter = new PolyLineCount(editor);
        editor.addHistoryListener(counter);
        return counter;
    }

    public int maxPolyLineCount() {
        return maxPolyLineCount;
    }

    public int maxArrowCount() {
        return maxArrowCount;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only history events named "undoEnabled" trigger a recount; other property events are
        // ignored.
        if ("undoEnabled".equals(evt.getPropertyName())) {
            changed();
        }
    }

    private void changed() {
        List<MPolyline> graphicalObjects = collectPolylines(editor.getDocument().getAllObjects());
        // Maxima only go up: if the document drops from 5 polylines to 2, maxPolyLineCount stays
        // 5.
        maxPolyLineCount = Math.max(maxPolyLineCount, graphicalObjects.size());
        maxArrowCount = Math.max(maxArrowCount, countArrows(graphicalObjects));
    }

    private int countArrows(List<MPolyline> graphicalObjects) {
        return (int) graphicalObjects.stream().filter(MPolyline::isArrow).count();
    }

    private List<MPolyline> collectPolylines(List<MObject> objects) {
        return objects.stream()
                .filter(this::isGraphicalObject)
                .map(o -> (MPolyline) o)
                .collect(Collectors.toList());
    }

    private boolean isGraphicalObject(MObject object) {
        // MEFlow and MReactionSign instances are dropped even when they are polylines, so only the
        // remaining polylines are counted and cast.
        return object instanceof MPolyline && !(object instanceof MEFlow) && !(object instanceof MReactionSign);
    }
}
