package beldetia.marvin.swing;

import beldetia.common.util.MProgressMonitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class MDialogProgressMonitor implements MProgressMonitor {

    private Component parentComponent = null;
    private boolean progressCanceled = false;

    /**
     * Number of nested progress levels; level 0 is this monitor and levels 1 to numLevels-1 are
     * Child objects.
     */
    private int numLevels = 1;

    private Child childProgressMonitor = null;

    /**
     * A child progress monitor.
     */
    public class Child implements MProgressMonitor {

        private final int myLevel;
        private Child child;

        /**
         * Builds the chain of children recursively, so each Child links to the next level until
         * numLevels-1.
         */
        private Child(int level) {
            myLevel = level;
            if (numLevels - 1 > level) {
                child = new Child(level + 1);
            }
        }

        public MProgressMonitor getChild() {
            return child;
        }

        public int getLevel() {
            return myLevel;
        }

        /**
         * Returns a new Child at the same level that shares this monitor's arrays and dialog.
         */
        public MProgressMonitor newInstance() {
            return new Child(myLevel);
        }

        public void initProgressMonitor(String note, int min, int max) {
            initProgressMonitorAt(note, min, max, myLevel);
        }

        public boolean setProgressValue(int x) {
            return setProgressValueAt(x, myLevel);
        }

        public int getMaximum() {
            // Reads the array filled by initProgressMonitorAt, so this throws until some level has
            // been initialized.
            return maximumValues[myLevel];
        }

        public void setMaximum(int v) {
            setMaximumValueAt(v, myLevel);
        }

        public boolean isCanceled() {
            return MDialogProgressMonitor.this.isCanceled();
        }

        public boolean isDialogVisible() {
            return MDialogProgressMonitor.this.isDialogVisible();
        }
    }

    /** Display components, after popup  **/
    private JDialog dialog;
    private JOptionPane optionPane;
    private boolean visible;
    private JProgressBar[] progressBars;

    /** Data **/
    private int[] progressValues;
    private JLabel[] noteLabels;
    private String[] notes;
    private final Object theMessage;
    private Object[] cancelOption = null;

    /** Time interval to wait before estimating duration **/
    private long startTime;
    private int millisToDecideToPopup = 500;
    private int millisToPopup = 2000;

    private int[] minimumValues;
    private int[] maximumValues;
    private int[] lastDisplayedValues;
    private int[] reportDeltas;
    private boolean modal = false; //do not popup a modal progress bar by default

    public MDialogProgressMonitor(Component parent, Object msg) {
        this(parent, msg, 1);
    }

    public MDialogProgressMonitor(Component parent, Object msg, int levels) {
        parentComponent = parent;
        theMessage = msg;
        cancelOption = new Object[1];
        cancelOption[0] = "Cancel";
        numLevels = levels;
        // With one level there is no child and getChild() returns null.
        childProgressMonitor = (levels > 1) ? new Child(1) : null;
    }

    /**
     *  Sets modality of the created progress bar. By default, the progress bar is
     *  non-modal.
     *
     */
    public void setModal(boolean v) {
        modal = v;
    }

    public MProgressMonitor newInstance() {
        MDialogProgressMonitor pmon = new MDialogProgressMonitor(parentComponent, theMessage, numLevels);
        pmon.setMillisToDecideToPopup(millisToDecideToPopup);
        pmon.setMillisToPopup(millisToPopup);
        return pmon;
    }

    public MProgressMonitor getChild() {
        return childProgressMonitor;
    }

    public int getLevel() {
        return 0;
    }


    private class ProgressOptionPane extends JOptionPane {
        ProgressOptionPane(Object msglist) {
            super(msglist, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, cancelOption, null);
        }

        public int getMaxCharactersPerLineCount() {
            return 60;
        }


        /**
         *  Creates the dialog window with the configured modality
         */
        public JDialog createDialog(Component parentComponent, String title) {

            Frame frame = getFrameForComponent(parentComponent);
            // The dialog is created non-modal and then set to the configured modality. With modal
            // true, setVisible in show() blocks the event thread while the dialog is open.
            JDialog dialog = new JDialog(frame, title, false);

            dialog.setModal(modal);

            Container contentPane = dialog.getContentPane();
            contentPane.setLayout(new BorderLayout());
            contentPane.add(this, BorderLayout.CENTER);
            dialog.pack();
            dialog.setLocationRelativeTo(parentComponent);

            dialog.addWindowListener(new WindowAdapter() {
                boolean gotFocus = false;

                public void windowClosing(WindowEvent we) {
                    // Closing the window counts as pressing Cancel, which isCanceled() detects.
                    setValue(cancelOption[0]);
                }

                public void windowActivated(WindowEvent we) {
                    // Once window gets focus, set initial focus
                    if (!gotFocus) {
                        selectInitialValue();
                        gotFocus = true;
                    }
                }
            });

            addPropertyChangeListener(
                    ev -> {
                        Object src = ev.getSource();
                        String name = ev.getPropertyName();
                        if (dialog.isVisible()) {
                            // Any value or input change, including Cancel, hides and disposes the
                            // dialog once.
                            if (src == this && (name.equals(VALUE_PROPERTY) || name.equals(INPUT_VALUE_PROPERTY))) {
                                dialog.setVisible(false);
                                dialog.dispose();
                            }
                        }
                    }
            );
            return dialog;
        }
    }

    public void close() {
        // Teardown runs on the event thread, after the invokeLater in show(), so a close right
        // after show still finds the dialog.
        SwingUtilities.invokeLater(
                () -> {
                    if (dialog != null) {
                        dialog.setVisible(false);
                        dialog.dispose();
                        dialog = null;
                        optionPane = null;
                        progressBars = null;
                        visible = false;
                    }
                }
        );
    }


    public boolean isCanceled() {
        if (progressCanceled) {
            return true;
        }
        if (optionPane == null) {
            return false;
        }
        Object v = optionPane.getValue();
        // Cancel is detected by the pane's value equalling the single "Cancel" option.
        return (v != null && cancelOption.length == 1 && v.equals(cancelOption[0]));
    }

    public void setMillisToDecideToPopup(int millisToDecideToPopup) {
        this.millisToDecideToPopup = millisToDecideToPopup;
    }

    public int getMillisToDecideToPopup() {
        return millisToDecideToPopup;
    }

    public void setMillisToPopup(int millisToPopup) {
        this.millisToPopup = millisToPopup;
    }

    public int getMillisToPopup() {
        return millisToPopup;
    }

    /** Called to initialize the progress monitor.
     *
     *@param note The note displayed in the dialog box.
     *"%k" and "%M" are replaced by the current and the maximum value.
     *@param min The minimum value of the range to monitor.
     *@param max The maximum value of the range to monitor.
     */
    public void initProgressMonitor(String note, int min, int max) {
        initProgressMonitorAt(note, min, max, 0);
    }

    /** Called to initialize the progress monitor.
     *
     *@param note The note displayed in the dialog box.
     *"%k" and "%M" are replaced by the current and the maximum value.
     *@param min The minimum value of the range to monitor.
     *@param max The maximum value of the range to monitor.
     *@param l The number of the level to initialize.
     */
    private void initProgressMonitorAt(String note, int min, int max, int l) {
        // All arrays are allocated on first initialization of any level, sized for every level;
        // later calls reuse them.
        if (progressValues == null) {
            progressValues = new int[numLevels];
            minimumValues = new int[numLevels];
            maximumValues = new int[numLevels];
            lastDisplayedValues = new int[numLevels];
            reportDeltas = new int[numLevels];
            noteLabels = new JLabel[numLevels];
            notes = new String[numLevels];
        }

        progressValues[l] = 0;
        minimumValues[l] = min;
        maximumValues[l] = max;
        // Updates are shown at most about every 1% of the range. For example, min 0 and max 1000
        // give a step of 10, and a range under 100 gives a step of 1.
        reportDeltas[l] = (max - min) / 100;
        if (reportDeltas[l] < 1) {
            reportDeltas[l] = 1;
        }
        notes[l] = note;
        // Only level 0 restarts the popup timer and clears an earlier cancel.
        if (l == 0) {
            startTime = System.currentTimeMillis();
            progressCanceled = false;
            JOptionPane pane = optionPane;
            if (pane != null) {
                pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            }
        }
    }

    /** Updates the current progress information.
     *
     *@param x The new value, between the minimum and maximum
     *defined when initProgressMonitor() was called.
     *@return <tt>true</tt>, if the job should continue,
     *<tt>false</tt> if it should be canceled.
     */
    public boolean setProgressValue(int x) {
        return setProgressValueAt(x, 0);
    }

    /** Updates the current progress information.
     *
     *@param x The new value, between the minimum and maximum
     *defined when initProgressMonitor() was called.
     *@param l The number of the level to update.
     *@return <tt>true</tt>, if the job should continue,
     *<tt>false</tt> if it should be canceled.
     */
    private boolean setProgressValueAt(int x, int l) {
        progressValues[l] = x;
        // Reaching the top-level maximum ends the job's display, and the dialog closes.
        if (l == 0 && x >= maximumValues[0]) {
            close();
        } else {
            // Redraws only after a full step forward, or after any move backwards such as a
            // restarted child level.
            if (x >= lastDisplayedValues[l] + reportDeltas[l] || x < lastDisplayedValues[l]) {
                lastDisplayedValues[l] = x;
                if (visible) {
                    setNote(l);
                    JProgressBar pbar = progressBars[l];
                    if (pbar != null) {
                        pbar.setValue(x);
                    }
                } else {
                    long t = System.currentTimeMillis();
                    long dt = (int) (t - startTime);
                    // After the decide delay, the total duration is extrapolated from progress so
                    // far. For example, 600 ms for 25 of 100 units gives 2400 ms, which is at
                    // least 2000, so the dialog pops up. With no progress yet, it pops up at once.
                    if (dt >= millisToDecideToPopup) {
                        int dv = maximumValues[l] - minimumValues[l];
                        if (x > minimumValues[l]) {
                            if ((int) (dt * dv / (x - minimumValues[l])) >= millisToPopup) {
                                show();
                            }
                        } else {
                            show();
                        }
                    }
                }
            }
        }
        boolean canceled = isCanceled();
        if (canceled) {
            // Cancel is sticky until level 0 is reinitialized, even after the dialog is gone.
            progressCanceled = true;
            return false;
        } else {
            return true;
        }
    }


    /**
     * <p>Getter for the field <code>maximum</code>.</p>
     *
     * @return a int.
     */
    public int getMaximum() {
        return maximumValues[0];
    }

    /** Updates the maximum progress value.
     *
     *@param v The new maximum value.
     */
    public void setMaximum(int v) {
        setMaximumValueAt(v, 0);
    }

    /** Updates the maximum progress value.
     *
     *@param v The new maximum value.
     *@param l The number of the level to reset the maximum value for.
     */
    private void setMaximumValueAt(int v, int l) {
        if (maximumValues[l] != v) {
            maximumValues[l] = v;
            setNote(l);
            JProgressBar[] pbars = progressBars;
            // Bars exist only after show(), so before that only the stored maximum changes.
            if (pbars != null && pbars[l] != null) {
                pbars[l].setMaximum(v);
                if (l == 0 && progressValues[0] >= v) {
                    close();
                }
            }
        }
    }

    /** Shows the popup dialog box.
     */
    public void show() {
        // One slot for the message, then a label and bar per level, and one trailing slot left
        // null.
        Object[] comps = new Object[1 + 2 * numLevels + 1];
        comps[0] = theMessage;

        progressBars = new JProgressBar[numLevels];
        // Marked visible before the dialog is built, so progress updates from other threads stop
        // recalculating the popup. They may see progressBars entries that are still null, which
        // setProgressValueAt checks.
        visible = true;
        SwingUtilities.invokeLater(() -> {

            // Build topdown, show bottomup
            for (int l = 0; l < numLevels; l++) {
                progressBars[l] = new JProgressBar();
                progressBars[l].setMinimum(minimumValues[l]);
                progressBars[l].setMaximum(maximumValues[l]);
                progressBars[l].setValue(progressValues[l]);

                noteLabels[l] = new JLabel();
                setNote(l);
                // The deepest level fills the first slots, so level 0 appears at the bottom of the
                // dialog.
                comps[1 + 2 * (numLevels - 1 - l)] = noteLabels[l];
                comps[2 + 2 * (numLevels - 1 - l)] = progressBars[l];
            }

            optionPane = new ProgressOptionPane(comps);
            dialog = optionPane.createDialog(parentComponent, "Progress...");

            dialog.setVisible(true);
        });
    }


    // Expands %k and %M in the note of the given level and shows it in its label
    private void setNote(int l) {

        JLabel[] labels = noteLabels;
        if (labels != null && labels[l] != null) {
            String fmt = notes[l];
            StringBuilder sb = new StringBuilder();
            char c;
            for (int i = 0; i < fmt.length(); i++) {
                c = fmt.charAt(i);
                // A '%' followed by a character other than k or M is copied literally, and a
                // trailing '%' is kept.
                if (c == '%' && i < fmt.length() - 1) {
                    c = fmt.charAt(i + 1);
                    if (c == 'k') {
                        sb.append(progressValues[l]);
                        i++;

                    } else if (c == 'M') {
                        sb.append(maximumValues[l]);
                        i++;

                    } else {
                        sb.append('%');
                        sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            labels[l].setText(sb.toString());
        }
    }

    /**
     *  Returns true if the dialog is visible.
     */
    public boolean isDialogVisible() {
        return dialog != null && dialog.isVisible();
    }
}
