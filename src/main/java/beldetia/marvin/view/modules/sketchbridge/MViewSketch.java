/*
 * Opens and tracks one sketcher dialog per view cell, keyed by the cell index. show either brings
 * an existing dialog forward, or stops the cell's animation, disables its canvas, builds the
 * dialog and registers a molecule provider that links the sketcher back to that cell. close undoes
 * those steps; it is reached from the dialog's close control, from the provider when editing ends,
 * or from closeAllSketcher. All public methods synchronize on this object, and close fires
 * property changes that mirror the ones show fires.
 */
package beldetia.marvin.view.modules.sketchbridge;

import beldetia.marvin.beans.MSketchPane;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class MViewSketch {
    
    private ViewPanel viewPanel = null;
    /**
     * Holds only sketchers that are open; close removes the entry, and isOpened tests for exactly
     * that entry.
     */
    private HashMap<Integer,MSketchPane> sketchers = null;

    public MViewSketch(ViewPanel panel) {
        viewPanel = panel;
        sketchers = new HashMap<>();
    }

    public synchronized void close(int indexInView) {
        MSketchPane pane = sketchers.get(indexInView);
        
        if (pane == null) {
            return;
        }
        
        
        // The pane is hidden and told to exit before its enclosing window is disposed.
        pane.setVisible(false);
        pane.exit();
        
        Window frame = SwingUtilities.getWindowAncestor(pane.getMolPanel());
        if (frame != null) {
            frame.dispose();
        }
        
        sketchers.remove(indexInView);
        
        // The canvas disabled in show is re-enabled here, if the cell still has one.
        if (viewPanel.getCanvas(indexInView) != null) {
            viewPanel.getCanvas(indexInView).setEnabled(true);
        }
        viewPanel.firePropertyChangeEvent("windowClosing", null, "sketchInView" + indexInView);
        viewPanel.firePropertyChangeEvent("sketchInView", pane, null);
    }

    public synchronized void closeAllSketcher() {
        // close() removes entries, so iterate over a copy of the keys
        for (Integer key : new ArrayList<>(sketchers.keySet())) {
            close(key);
        }
    }

    public synchronized boolean isOpened(int indexInView) {
        return sketchers.get(indexInView) != null;
    }
    
    public synchronized void startStopSketchers(boolean stopped) {
        for (Integer key : sketchers.keySet()) {
            // Passes the same flag to every open sketcher's panel.
            sketchers.get(key).getMolPanel().startstop(stopped);
        }
    }
    
    public synchronized void show(int indexInView) {
        if (sketchers.get(indexInView) != null) {
            sketchers.get(indexInView).setVisible(true);
            sketchers.get(indexInView).requestFocus();
            return;
        }
        if (viewPanel.isAnimated(indexInView)) {
            // The argument is -indexInView-1, so cell 0 gives -1 and cell 2 gives -3.
            viewPanel.animate(-indexInView-1);
        }
        viewPanel.getViewHandler().addCellEditorToColumn(indexInView);
        viewPanel.getCanvas(indexInView).setEnabled(false);
        final MSketchPane pane = new MSketchPane(viewPanel.getUserSettings(), true, viewPanel);

        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(viewPanel));
        setLastSketchSize(dialog);
        
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
               // Closing the window from its frame runs the same cleanup as any other close.
               close(indexInView);
            }
        });
         
        dialog.setTitle("MarvinSketch");
        dialog.add(pane);
        dialog.pack();
        pane.getMolPanel().setMoleculeProvider(new ViewSketchBridgeMoleculeProvider(this, indexInView));
        dialog.setVisible(true);
        
        // The pane is registered only after setVisible returns, so isOpened reports false until
        // then.
        sketchers.put(indexInView, pane);
        
        viewPanel.firePropertyChangeEvent("windowOpened", null, "sketchInView" + indexInView);
        viewPanel.firePropertyChangeEvent("sketchInView", null, pane);
        
    }
    
    private void setLastSketchSize(JDialog dialog) {
        final Dimension lastSketchFrameSize = this.viewPanel.getUserSettings().getLastSketchFrameSize();
        // A saved size with a zero or negative side is ignored, and pack uses the pane's own
        // preferred size instead.
        if ((lastSketchFrameSize.width > 0) && (lastSketchFrameSize.height > 0)) {
            dialog.setPreferredSize(lastSketchFrameSize);
        }
    }
    
    Molecule provideMolecule(int indexInView) {
        MDocument doc0 = viewPanel.getDocument(indexInView);
        // The sketcher works on a clone of the cell's document; an empty cell yields a new
        // document around a new Molecule.
        MDocument doc1 = doc0 != null ?  doc0.cloneDocument() : new MDocument(new Molecule());
        Molecule[] molecules = doc1.getPrimaryMolecules();
        // Returns the first primary molecule, or null when the document has none.
        return molecules != null && molecules.length > 0 ? molecules[0] : null;
    }

    void setBackMolecule(int indexInView, Molecule mol) {
        if (mol != null) {
            // A molecule that already belongs to a document is stored with that whole document,
            // and a lone molecule is wrapped in a new one; a null molecule is ignored.
            final MDocument doc = mol.getDocument() != null ? mol.getDocument() : new MDocument(mol);
            viewPanel.setDocument(doc, indexInView);
        }
    }
    
}
