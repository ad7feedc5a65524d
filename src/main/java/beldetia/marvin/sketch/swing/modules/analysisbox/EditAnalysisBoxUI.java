/*
 * Builds a Swing dialog for choosing, ordering and formatting the terms shown in an analysis box.
 * showDialog reads the pointed box's terms and turns them, followed by every other available term,
 * into one list of TermRow objects, which EditAnalysisBoxFormBuilder lays out. That single list is
 * shared by the OK action, the restore-defaults action and each ArrangeActionListener, so moving
 * or resetting rows changes it in place and the form is rebuilt from it. OK converts the checked
 * rows back into terms with getDialogResult, stores them on the box and runs an UpdateBoxCommand
 * that recomputes the box text; handlePreferencesOkAction uses the same conversion to save terms
 * as a settings string.
 */
package beldetia.marvin.sketch.swing.modules.analysisbox;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.analysis.AbstractAnalysisBoxCommand;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.swing.CommandExcecutor;
import beldetia.struc.graphics.MAnalysisBox;
import beldetia.struc.graphics.analysis.DoubleFormatter;
import beldetia.struc.graphics.analysis.Formatter;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class EditAnalysisBoxUI {
    /**
     * Stays null when the bundle lookup throws MissingResourceException; it is handed unchanged to
     * every form builder.
     */
    private static final ResourceBundle RESOURCES;

    static {
        ResourceBundle rc = null;
        try {
            rc = MolPanel.getResourceBundle(EditAnalysisBoxUI.class.getName());
        } catch (MissingResourceException ex) {
            System.err.println("Preferences.properties not found\n" + ex.getMessage());
        }
        // Assigned once after the try so the final field is set on both the success and the
        // failure path.
        RESOURCES = rc;
    }

    private static final String RESOURCEBUNDLE_LOAD_ERROR = "Preferences.properties not found";

    /**
     * The context's pointed object is expected to contain an MAnalysisBox, whose current terms
     * seed the checked rows.
     */
    public void showDialog(EditorContext context, CommandExcecutor executor, Window window) {

        JDialog dialog = new JDialog(window, "Edit Analysis Box");

        // use 'termrow' to set initial state of GUI
        MAnalysisBox box = getPointedAnalysisBox(context);
        List<MAnalysisBoxTerm> visibleTerms = box.getTerms();
        // The same TermSource.rewriteTerms step runs in MAnalysisBoxUpdater.updateContents before
        // lines are computed.
        TermSource.rewriteTerms(visibleTerms);
        List<TermRow> rows = createTermRowList(visibleTerms);


        // build model
        OkAction okAction = new OkAction(dialog, rows, executor, box);
        CancelAction cancelAction = new CancelAction(dialog);
        // This anonymous subclass replaces RestoreDefaultsAction's own actionPerformed, so the
        // base call to box.setTerms does not run from this dialog.
        RestoreDefaultsAction restoreDefaultsAction = new RestoreDefaultsAction(box) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Resets the rows to the defaults and rebuilds the form; the box changes only on OK.
                rows.clear();
                // The list is cleared and refilled rather than replaced, because okAction and the
                // row listeners hold this same list instance.
                rows.addAll(createTermRowList(TermSource.getDefaults()));
                // The event source here is the restore button, which is neither an UpButton nor a
                // DownButton, so the listener only rebuilds the form from the reset rows.
                new ArrangeActionListener(dialog, rows, okAction, cancelAction, this).actionPerformed(e);
            }
        };

        // start layouting GUI
        JComponent list = createLayoutFrom(dialog, rows, okAction, cancelAction, restoreDefaultsAction);
        // ok, set up dialog
        dialog.add(list);
        dialog.pack();
        dialog.setLocationRelativeTo(window);
        dialog.setVisible(true);
    }

    /**
     * Checked rows come first in the box's order, then unchecked rows for the rest of
     * TermSource.getAll(). Example: box terms [A, B] and all terms [A, B, C, D] give rows A on, B
     * on, C off, D off. A box term whose title is not among all terms still gets a checked row and
     * removes nothing.
     */
    List<TermRow> createTermRowList(List<MAnalysisBoxTerm> visibleTerms) {
        List<TermRow> rows = new ArrayList<>();

        // put terms first which are shown in box
        List<MAnalysisBoxTerm> remaining = TermSource.getAll();
        for (MAnalysisBoxTerm t : visibleTerms) {
            TermRow termRow = createRow(t, true);
            rows.add(termRow);
            removeWithSameTitle(remaining, t);
        }

        // add remaining available terms
        for (MAnalysisBoxTerm t : remaining) {
            TermRow termRow = createRow(t, false);
            rows.add(termRow);
        }
        return rows;

    }

    /**
     * A new builder and a new ArrangeActionListener are made on every call, and the listener gets
     * the same arguments, so each later click can rebuild the form again.
     */
    JComponent createLayoutFrom(Container component, List<TermRow> rows, Action okAction, Action cancelAction, Action restoreDefaultsAction) {
        EditAnalysisBoxFormBuilder editAnalisysBoxFormBuilder = new EditAnalysisBoxFormBuilder(RESOURCES);
        editAnalisysBoxFormBuilder.addRows(rows, new ArrangeActionListener(component, rows, okAction, cancelAction, restoreDefaultsAction));
        editAnalisysBoxFormBuilder.addButtonBar(okAction, cancelAction, restoreDefaultsAction);
        return editAnalisysBoxFormBuilder.build();
    }

    /**
     * Removes at most one term, the first whose title equals t's title; the break ends the scan
     * after that removal.
     */
    private void removeWithSameTitle(List<MAnalysisBoxTerm> remaining, MAnalysisBoxTerm t) {
        Iterator<MAnalysisBoxTerm> it = remaining.iterator();
        while (it.hasNext()) {
            if (it.next().getTitle().equals(t.getTitle())) {
                it.remove();
                break;
            }
        }
    }

    private MAnalysisBox getPointedAnalysisBox(EditorContext context) {
        PointedObject po = context.getPointedObject();
        Object co = po.getContainedObject();
        // Gives null when the pointed object holds anything other than an MAnalysisBox.
        return co instanceof MAnalysisBox ? (MAnalysisBox) co : null;
    }

    private TermRow createRow(MAnalysisBoxTerm t, boolean isOn) {
        // -1 marks a term whose formatter has no precision; TermRow then creates no precision
        // field for it.
        int precision = t.getFormatter().hasPrecision() ? t.getFormatter().getPrecision() : -1;
        return new TermRow(isOn, t.getTitle(), t.isNameShown(), precision);
    }

    /**
     * Handles clicks on the row buttons; Up and Down swap rows in the shared list, and any other
     * source only triggers the rebuild.
     */
    private class ArrangeActionListener implements ActionListener {
        Container container;
        List<TermRow> rows;
        Action ok;
        Action cancel;
        Action rd;

        ArrangeActionListener(Container container, List<TermRow> rows, Action okAction, Action cancelAction, Action restoreDefaultsAction) {
            this.container = container;
            this.rows = rows;
            ok = okAction;
            cancel = cancelAction;
            rd = restoreDefaultsAction;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof EditAnalysisBoxFormBuilder.UpButton) {
                EditAnalysisBoxFormBuilder.UpButton b = (EditAnalysisBoxFormBuilder.UpButton) e.getSource();
                // Up on the row at index 2 swaps rows 1 and 2, so that row moves one place
                // earlier.
                swap(b.getIndex() - 1, b.getIndex());
            } else if (e.getSource() instanceof EditAnalysisBoxFormBuilder.DownButton) {
                EditAnalysisBoxFormBuilder.DownButton b = (EditAnalysisBoxFormBuilder.DownButton) e.getSource();
                swap(b.getIndex(), b.getIndex() + 1);
            }
            // The form is always rebuilt from the rows, after a swap or without one.
            JComponent layoutFrom = createLayoutFrom(container, rows, ok, cancel, rd);
            refreshLayoutContainer(container, layoutFrom);
        }

        /**
         * A dialog gets a new content pane child and setVisible(true) to show it; a panel is
         * revalidated and repainted; any other container is left unchanged.
         */
        private void refreshLayoutContainer(Container layoutContainer, JComponent layoutFrom) {
            if (layoutContainer instanceof JDialog) {
                JDialog actualDialog = (JDialog) layoutContainer;
                actualDialog.getContentPane().removeAll();
                actualDialog.getContentPane().add(layoutFrom);
                actualDialog.setVisible(true);
            } else if (layoutContainer instanceof JPanel) {
                JPanel actualPanel = (JPanel) layoutContainer;
                actualPanel.removeAll();
                actualPanel.add(layoutFrom);
                actualPanel.revalidate();
                actualPanel.repaint();
            }
        }

        private void swap(int i, int j) {
            TermRow tmp = rows.get(i);
            rows.set(i, rows.get(j));
            rows.set(j, tmp);
        }
    }

    /**
     * Term strings are joined with no separator, so the stored value depends entirely on
     * MAnalysisBoxTerm.toString.
     */
    public void handlePreferencesOkAction(UserSettings settings, List<TermRow> actualRows) {
        List<MAnalysisBoxTerm> dialogResult = getDialogResult(actualRows);
        StringBuilder sb = new StringBuilder();
        for (MAnalysisBoxTerm term : dialogResult) sb.append(term.toString());
        settings.setAnalysisBoxTerms(sb.toString());
    }

    /**
     * Only rows with the calculate box checked are kept, in row order, so the order set in the
     * dialog becomes the term order.
     */
    List<MAnalysisBoxTerm> getDialogResult(List<TermRow> rows) {
        List<MAnalysisBoxTerm> newTerms = new ArrayList<>();
        for (TermRow row : rows) {

            if (row.getCalculateCheckBox().isSelected()) {
                MAnalysisBoxTerm term = getTerm(row);
                newTerms.add(term);
            }
        }
        return newTerms;
    }

    private MAnalysisBoxTerm getTerm(TermRow row) {
        // The checkbox text is the term title given to TermRow, so it serves as the lookup key.
        MAnalysisBoxTerm t = TermSource.getTermByTitle(row.getCalculateCheckBox().getText());
        Formatter formatter;
        // The precision text is trimmed because TermRow pads it with spaces. Non-numeric text
        // makes Integer.parseInt throw NumberFormatException out of this method.
        if (t.getFormatter().hasPrecision()) formatter = new DoubleFormatter(Integer.parseInt(row.getPrecisionField().getText().trim()));
        else formatter = t.getFormatter();

        return new MAnalysisBoxTerm(t.getTitle(),
                t.getTerm(),
                formatter,
                row.getShowNameCheckBox().isSelected()
        );
    }


    /**
     * Replaces the box's terms with TermSource.getDefaults() directly when used without the
     * override in showDialog.
     */
    private static class RestoreDefaultsAction extends AbstractAction {
        private final MAnalysisBox box;

        RestoreDefaultsAction(MAnalysisBox box) {
            super("Restore defaults");
            this.box = box;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            box.setTerms(TermSource.getDefaults());
        }
    }

    /**
     * Hides and disposes the dialog without reading the rows or changing the box.
     */
    private static class CancelAction extends AbstractAction {
        JDialog frame;

        CancelAction(JDialog frame) {
            super("Cancel");
            this.frame = frame;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            frame.setVisible(false);
            frame.dispose();
        }
    }

    /**
     * Applies the dialog on OK: builds terms from the shared rows, stores them on the box, runs
     * the update command through the executor, then closes the dialog.
     */
    private class OkAction extends AbstractAction {
        JDialog frame;
        List<TermRow> rows;
        CommandExcecutor ce;
        private final MAnalysisBox box;

        OkAction(JDialog frame, List<TermRow> rows, CommandExcecutor executor, MAnalysisBox box) {
            super("OK");
            this.frame = frame;
            this.rows = rows;
            this.ce = executor;
            this.box = box;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            List<MAnalysisBoxTerm> terms = getDialogResult(rows);
            // The box must hold the new terms before the command runs, because UpdateBoxCommand's
            // updater reads box.getTerms(), not the list passed to the command.
            box.setTerms(terms);
            ce.execute(new UpdateBoxCommand(terms, box));
            frame.setVisible(false);
            frame.dispose();
        }
    }

    /**
     * Carries the terms for the superclass; execute ignores its context argument and recomputes
     * the box text through MAnalysisBoxUpdater.
     */
    private static class UpdateBoxCommand extends AbstractAnalysisBoxCommand {
        private final MAnalysisBox box;
        UpdateBoxCommand(List<MAnalysisBoxTerm> terms, MAnalysisBox box) {
            super(terms);
            this.box = box;
        }
        @Override
        public void execute(EditorContext context) {
            MAnalysisBoxUpdater updater = new MAnalysisBoxUpdater(box);
            updater.updateContents();
        }
    }
}
