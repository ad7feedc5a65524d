/*
 * Action base that hands the current selection, or the whole molecule when nothing is selected, to
 * an external search engine in a SearchContext together with the panel. A
 * MoleculeNullOrEmptyException becomes a plain message and an IOException becomes an error dialog,
 * both naming the engine. Other exceptions propagate to the caller.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.search.AbstractExternalSearch;
import beldetia.marvin.sketch.search.SearchContext;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.util.swing.ExceptionDialog;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

abstract class AbstractExternalSearchAction extends AbstractSketchAction {

    private final AbstractExternalSearch searchEngine;

    AbstractExternalSearchAction(AbstractExternalSearch searchEngine) {
        super();
        this.searchEngine = searchEngine;
    }

    AbstractExternalSearchAction(AbstractExternalSearch searchEngine, SketchPanel panel) {
        super(panel);
        this.searchEngine = searchEngine;
    }

    void showEmptyMoleculeMessage() {
        JOptionPane.showMessageDialog(getPanel(), String.format("Can not search an empty molecule in %s.",
                                                                    searchEngine.getName()));
    }
    
    /**
     * Wraps e in a new Exception whose message starts with the engine name and keeps e as its
     * cause, then shows it parented on the panel's window.
     */
    void showErrorWhileOpeningMessage(Exception e) {
        Exception exception = new Exception("The selected molecule cannot be searched in " + searchEngine.getName() + ":\n" + e.getMessage(), e);
        ExceptionDialog.showErrorDialog(SwingUtilities.getWindowAncestor(getPanel()), String.format("Search in %s", searchEngine.getName()), exception);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            searchEngine.open(new SearchContext(getSelectionOrMolecule(), getPanel()));
        } catch (MoleculeNullOrEmptyException ex) {
            showEmptyMoleculeMessage();
        } catch (IOException ex) {
            showErrorWhileOpeningMessage(ex);
        }
    }
    
}
