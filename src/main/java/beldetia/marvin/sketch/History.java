package beldetia.marvin.sketch;

import beldetia.struc.MDocument;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Undo history of the sketcher: a list of document snapshots with a cursor on the current one.
 * Recording a snapshot drops the states that could have been redone. Listeners hear
 * "undoEnabled" and "redoEnabled" after every change of the history.
 */
public class History {

    /** Default number of undo steps kept. */
    public static final int DEFAULT_UNDO = 50;

    private final List<MDocument> states = new ArrayList<>();
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private int current = -1;
    private int maxUndo = DEFAULT_UNDO;

    /**
     * Records a copy of the document as the newest state.
     *
     * @param doc the document after an edit
     */
    public void historize(MDocument doc) {
        boolean redo = isRedoEnabled();
        while (states.size() > current + 1) {
            states.remove(states.size() - 1);
        }
        states.add(doc.cloneDocument());
        current = states.size() - 1;
        // keeps maxUndo steps back from the current state
        while (maxUndo >= 0 && states.size() > maxUndo + 1) {
            states.remove(0);
            current--;
        }
        // every recorded step is announced, even when undo was already enabled
        support.firePropertyChange("undoEnabled", null, isUndoEnabled());
        support.firePropertyChange("redoEnabled", redo, isRedoEnabled());
    }

    /**
     * Steps back one state.
     *
     * @return a copy of the previous state, or null if there is none
     */
    public MDocument undo() {
        if (!isUndoEnabled()) {
            return null;
        }
        boolean undo = isUndoEnabled();
        boolean redo = isRedoEnabled();
        current--;
        fire(undo, redo);
        return states.get(current).cloneDocument();
    }

    /**
     * Steps forward one state.
     *
     * @return a copy of the next state, or null if there is none
     */
    public MDocument redo() {
        if (!isRedoEnabled()) {
            return null;
        }
        boolean undo = isUndoEnabled();
        boolean redo = isRedoEnabled();
        current++;
        fire(undo, redo);
        return states.get(current).cloneDocument();
    }

    /**
     * Drops the newest state without touching the document, so the next record replaces it.
     */
    public void back() {
        if (current > 0) {
            boolean undo = isUndoEnabled();
            boolean redo = isRedoEnabled();
            while (states.size() > current) {
                states.remove(states.size() - 1);
            }
            current--;
            fire(undo, redo);
        }
    }

    /**
     * Forgets every state.
     */
    public void clear() {
        boolean undo = isUndoEnabled();
        boolean redo = isRedoEnabled();
        states.clear();
        current = -1;
        fire(undo, redo);
    }

    public boolean isUndoEnabled() {
        return current > 0;
    }

    public boolean isRedoEnabled() {
        return current >= 0 && current < states.size() - 1;
    }

    /**
     * @return the number of undo steps kept
     */
    public int getMaxUndo() {
        return maxUndo;
    }

    /**
     * @param n the number of undo steps kept; 0 turns undo off
     */
    public void setMaxUndo(int n) {
        maxUndo = n;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    private void fire(boolean undo, boolean redo) {
        support.firePropertyChange("undoEnabled", undo, isUndoEnabled());
        support.firePropertyChange("redoEnabled", redo, isRedoEnabled());
    }
}
