/*
 * Shows one molecule at a time from a multi-record molecule file in a small fixed-size Swing
 * panel, with first, previous, next and last controls and a "position/count" label. Loading
 * happens on one background thread: a Worker counts the file's records, then hands the count back
 * on the event thread to workerFinished. workerFinished opens the importer that showView uses to
 * seek to molPos and display that record. Starting a new load cancels the pending one, and a
 * result for a path that is no longer current is dropped. Position, record count and checkbox
 * state are announced as property changes, and drawing goes through a pluggable MoleculeView.
 */
package beldetia.marvin.common.swing;

import beldetia.common.swing.io.util.CleanHelper;
import beldetia.formats.MolImporter;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.MolPrinter;
import beldetia.marvin.io.MolImportHelper;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

@HasSpecialLicenseRule
public class MoleculeViewer extends JPanel {

    /**
     * Property name fired by setMaxMolecules with the previous and new record count.
     */
    public static final String MAX_MOLECULES = "maxMolecules";
    /**
     * Property name fired when the preview checkbox is toggled; the old value is always the
     * negation of the new one.
     */
    public static final String CHK_PREVIEW = "chkPreview";

    private static final long serialVersionUID = 1L;

    /**
     * Stays null unless setChkPreview(true) was called; while null, runNewThread loads as if
     * preview were switched on.
     */
    private JCheckBox chkPreview = null;
    private JPanel mainPanel = null;
    private MoleculeView view = null;
    private Component viewComponent = null;
    /**
     * Open importer that showView seeks in; replaced through setMolImporter and released by
     * close(), which also sets it back to null.
     */
    private MolImporter molImporter;
    /**
     * Pending record-count task, kept so that a newer load can cancel it with an interrupt.
     */
    private Future<?> lastTask = null;

    /**
     * A single thread means submitted Workers run one after another, never two at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private JPanel containerPanel = null;
    private JLabel statusLabel = null;
    private JPanel controlPanel = null;
    private JLabel prevLabel = null;
    private JLabel nextLabel = null;
    private JLabel firstLabel = null;
    private JLabel lastLabel = null;
    private JLabel countLabel = null;

    /**
     * Zero-based index of the shown record; -1 until a constructor or setter assigns a position.
     */
    private int molPos =-1;
    private int maxMolecules = 0;

    private String moleculeFilePath = null;
    /**
     * Set when a new path arrives, so that re-checking the preview box reloads instead of only
     * re-showing the current record.
     */
    private boolean molFileChanged = false;
    private boolean needChkPreview = false;

    private static final int AUTO_CHANGE_DISABLED = 0;
    private static final int AUTO_CHANGE_BACKWARD = -1;
    private static final int AUTO_CHANGE_FORWARD = 1;
    /**
     * Step direction of the hold-to-repeat timer, one of the three AUTO_CHANGE constants.
     */
    private int autoChangeMode;
    /**
     * Set once the timer has stepped during a press, so the mouseClicked that follows the release
     * does not step again.
     */
    private boolean notClick;
    /**
     * Number of timer steps in the current press; it drives the speed-up and is reset to zero on
     * release.
     */
    private int delayCount;
    private static final int MOLECULE_AUTO_CHANGE_STARTDELAY = 800;
    private final int MOLECULE_AUTO_CHANGE_DELAY_MOD = 600;

    private static final String loading = "Loading";
    private static final String cantShow = "<html>No preview<br>available";

    /**
     * The timer acts as a one-shot that re-arms itself with a shorter delay. The first step comes
     * 800 ms after the press, then the delay is 800 - 30 * delayCount: 770 ms after step 1, 200 ms
     * after step 20. From step 21 on (630 > 600) it stays at 200 ms.
     */
    private final Timer autoChangeTimer = new Timer(MOLECULE_AUTO_CHANGE_STARTDELAY, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            autoChangeTimer.stop();
            notClick = true;
            delayCount++;
            int i = delayCount*30 > MOLECULE_AUTO_CHANGE_DELAY_MOD?200:MOLECULE_AUTO_CHANGE_STARTDELAY-delayCount*30;
            autoChangeTimer.setInitialDelay(i);
            // A release between fires has already disabled the mode, so the count is reset and the
            // timer is not re-armed.
            if (autoChangeMode != AUTO_CHANGE_DISABLED) {
                if (autoChangeMode == AUTO_CHANGE_FORWARD) nextMolecule();
                if (autoChangeMode == AUTO_CHANGE_BACKWARD) prevMolecule();
                autoChangeTimer.restart();
            }
            else delayCount = 0;
        }
    });

    /**
     * @param molFilePath path for task
     */
    public MoleculeViewer(String molFilePath) {
        this(molFilePath, 0);
    }

    /**
     * @param molFilePath  path for task
     * @param molPosition position of molecule to display
     */
    public MoleculeViewer(String molFilePath, int molPosition) {
        // The delegated constructor builds every component first, because runNewThread touches
        // statusLabel, viewComponent and controlPanel.
        this(new DefaultMoleucleView());
        this.moleculeFilePath = molFilePath;
        // The change is fired before assigning, so the old value reported is the initial -1.
        firePropertyChange("molPosition", molPos, molPosition);
        molPos = molPosition;
        runNewThread();
    }

    public MoleculeViewer() {
        this(new DefaultMoleucleView());
    }

    public MoleculeViewer(MoleculeView view) {
        this.view = view;
        initialize();
    }

    public void setMoleculeFilePath(String molFilePath) {
        setMoleculeFilePath(molFilePath, 0);
    }

    /**
     * The position is always stored and announced. A reload happens only for a non-null path that
     * differs from the current one, so the same path with a new position updates molPos without
     * redrawing.
     */
    public void setMoleculeFilePath(String molFilePath, int molPosition) {
        firePropertyChange("molPosition", molPos, molPosition);
        molPos = molPosition;
        if (molFilePath != null) {
            if (!molFilePath.equals(moleculeFilePath)) {
                moleculeFilePath = molFilePath;
                molFileChanged = true;
                runNewThread();
            }
        }
    }

    /**
     * Enabling calls initialize again, which re-applies sizing and adds the main panel together
     * with the checkbox. Disabling removes the checkbox, so later loads no longer depend on its
     * state.
     */
    public void setChkPreview(boolean needPrev) {
        needChkPreview = needPrev;
        if (needChkPreview) {
            initialize();
        } else if (chkPreview != null) {
            mainPanel.remove(chkPreview);
            chkPreview = null;
        }
    }

    /**
     * Puts the panel into its loading state and cancels the earlier count. With the box unchecked
     * it only blanks the status, and with a null path the label reads "Loading" but no task is
     * submitted.
     */
    private void runNewThread() {
        if (lastTask != null) lastTask.cancel(true);
        viewComponent.setVisible(false);
        view.setMolecule(null);
        statusLabel.setVisible(true);
        controlPanel.setVisible(false);

        if (chkPreview == null || chkPreview.isSelected()) {
            statusLabel.setText(loading);
            if (moleculeFilePath != null) {
                lastTask = executor.submit(new Worker(this, moleculeFilePath));
            }
        }
        else statusLabel.setText("");
    }

    /**
     * Fixed thumbnail-sized layout; it also runs again from setChkPreview.
     */
    private void initialize() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setSize(new Dimension(120, 160));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setMaximumSize(new Dimension(110, 130));
        setMinimumSize(new Dimension(110, 130));
        setPreferredSize(new Dimension(120, 160));
        add(getPnlMain(), null);
    }

    private JCheckBox getChkPreview() {
        if (chkPreview == null) {
            chkPreview = new JCheckBox();
            chkPreview.setText("Show preview");
            chkPreview.setMinimumSize(new Dimension(100, 20));
            chkPreview.setPreferredSize(new Dimension(100, 20));
            chkPreview.setSelected(true);
            chkPreview.setMaximumSize(new Dimension(120, 20));
            // Unchecking hides the view, status and controls. Checking reloads if the path
            // changed, and otherwise re-shows the current record from the importer that is already
            // open.
            chkPreview.addActionListener(e -> {
                if (!chkPreview.isSelected()) {
                    viewComponent.setVisible(false);
                    statusLabel.setVisible(false);
                    controlPanel.setVisible(false);
                }
                else {
                    if (molFileChanged) {
                        runNewThread();
                    }
                    else {
                        viewComponent.setVisible(true);
                        statusLabel.setVisible(true);
                        controlPanel.setVisible(true);
                        showView();
                        repaint();
                    }
                }
                firePropertyChange(CHK_PREVIEW, !chkPreview.isSelected(), chkPreview.isSelected());
            });
        }
        return chkPreview;
    }

    private JPanel getPnlMain() {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            mainPanel.setLayout(new BorderLayout());
            mainPanel.setMaximumSize(new Dimension(110, 150));
            mainPanel.setMinimumSize(new Dimension(110, 150));
            mainPanel.setPreferredSize(new Dimension(110, 150));
            // On first build the checkbox goes south and the bordered container fills the centre.
            if (needChkPreview) mainPanel.add(getChkPreview(), BorderLayout.SOUTH);
            mainPanel.setAlignmentY(1.0F);
            mainPanel.setAlignmentX(1.0F);
            mainPanel.add(getPnlContainer(), java.awt.BorderLayout.CENTER);
        }
        else {
            // On later calls (from setChkPreview) only the checkbox is added.
            if (needChkPreview) mainPanel.add(getChkPreview(), BorderLayout.SOUTH);
        }
        return mainPanel;
    }

    /**
     * Seeks the importer to molPos, shows that document's primary molecule and sets the arrows
     * from the bounds. Example with 5 records: molPos 0 disables first/previous and shows "1/5",
     * and molPos 4 disables next/last and shows "5/5". Any exception, such as a missing importer,
     * switches to the error display.
     */
    private void showView() {
        try {
            viewComponent.setVisible(true);
            statusLabel.setVisible(false);
            controlPanel.setVisible(true);
            molImporter.seekRecord(molPos,null);
            view.setMolecule(molImporter.nextDoc().getPrimaryMolecule());
            prevLabel.setEnabled(molPos != 0);
            nextLabel.setEnabled(molPos != getMaxMolecules() - 1);
            firstLabel.setEnabled(prevLabel.isEnabled());
            lastLabel.setEnabled(nextLabel.isEnabled());
            countLabel.setText((molPos + 1) + "/" + getMaxMolecules());
            // Refreshes the container after its children's visibility and contents changed.
            this.containerPanel.updateUI();
        } catch(Exception e) {
            error();
        }
    }

    /**
     * Status label on top, molecule view in the centre and navigation row below; the status starts
     * hidden with the "no preview" text.
     */
    private JPanel getPnlContainer() {
        if (containerPanel == null) {
            statusLabel = new JLabel();
            statusLabel.setText(cantShow);
            statusLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
            statusLabel.setFont(new Font("SansSerif", Font.BOLD, 11));
            statusLabel.setOpaque(false);
            statusLabel.setVisible(false);
            containerPanel = new JPanel();
            containerPanel.setLayout(new BorderLayout());
            containerPanel.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.gray, 1),
                    BorderFactory.createEmptyBorder(2, 2, 2, 2)));
            containerPanel.setBackground(Color.white);
            containerPanel.setPreferredSize(new Dimension(106, 126));
            // The view component is fetched once, so the view object must keep returning the same
            // component.
            viewComponent = view.getViewComponent();
            containerPanel.add(viewComponent, BorderLayout.CENTER);
            containerPanel.add(statusLabel, BorderLayout.NORTH);
            containerPanel.add(getPnlButtons(), BorderLayout.SOUTH);
        }
        return containerPanel;
    }

    private JPanel getPnlButtons() {
        if (controlPanel == null) {
            controlPanel = new JPanel();
            controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));
            controlPanel.setOpaque(false);
            // Hidden until showView has a record to display.
            controlPanel.setVisible(false);

            controlPanel.add(Box.createHorizontalGlue());
            controlPanel.add(getFirstLabel());
            controlPanel.add(getPrevLabel());
            controlPanel.add(getCountLabel());
            controlPanel.add(getNextLabel());
            controlPanel.add(getLastLabel());
            controlPanel.add(Box.createHorizontalGlue());
        }
        return controlPanel;
    }

    private JLabel getFirstLabel() {
        if (firstLabel == null) {
            firstLabel = new JLabel();
            firstLabel.setIcon(new ImageIcon(getClass().getResource("first.gif")));
            firstLabel.setDisabledIcon(new ImageIcon(getClass().getResource("first_disabled.gif")));
            firstLabel.setOpaque(false);
            firstLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            // A jump to record 0 is taken only while the label is enabled, that is, when the panel
            // is not already at the first record.
            firstLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (firstLabel.isEnabled()) {
                        int mp = molPos;
                        molPos = 0;
                        firePropertyChange("molPosition", mp, molPos);
                        showView();
                    }
                }
            });
        }
        return firstLabel;
    }

    private JLabel getPrevLabel() {
        if (prevLabel == null) {
            prevLabel = new JLabel();
            prevLabel.setIcon(new ImageIcon(getClass().getResource("prev.gif")));
            prevLabel.setDisabledIcon(new ImageIcon(getClass().getResource("prev_disabled.gif")));
            prevLabel.setOpaque(false);
            prevLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            // Pressing arms the repeat timer. A click shorter than 800 ms never fires it, so
            // mouseClicked steps once. If the timer did step, notClick suppresses the extra step,
            // and mouseClicked clears the flag for the next click.
            prevLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    autoChangeMode = AUTO_CHANGE_BACKWARD;
                    autoChangeTimer.start();
                }
                @Override
                public void mouseReleased(MouseEvent e) {
                    autoChangeMode = AUTO_CHANGE_DISABLED;
                    autoChangeTimer.stop();
                    delayCount = 0;
                }
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (!notClick) prevMolecule();
                    notClick = false;
                }
            });
        }
        return prevLabel;
    }

    private JLabel getNextLabel() {
        if (nextLabel == null) {
            nextLabel = new JLabel();
            nextLabel.setIcon(new ImageIcon(getClass().getResource("next.gif")));
            nextLabel.setDisabledIcon(new ImageIcon(getClass().getResource("next_disabled.gif")));
            nextLabel.setOpaque(false);
            nextLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            // Same press, release and click handling as the previous-arrow label, stepping
            // forward.
            nextLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    autoChangeMode = AUTO_CHANGE_FORWARD;
                    autoChangeTimer.start();
                }
                @Override
                public void mouseReleased(MouseEvent e) {
                    autoChangeMode = AUTO_CHANGE_DISABLED;
                    autoChangeTimer.stop();
                    delayCount = 0;
                }
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (!notClick) nextMolecule();
                    notClick = false;
                }
            });
        }
        return nextLabel;
    }

    /**
     * Guarded by the enabled state that showView sets, so repeated stepping stops advancing at the
     * last record.
     */
    private void nextMolecule() {
        if (nextLabel.isEnabled()) {
            molPos++;
            firePropertyChange("molPosition", molPos - 1, molPos);
            showView();
        }
    }

    private void prevMolecule() {
        if (prevLabel.isEnabled()) {
            molPos--;
            firePropertyChange("molPosition", molPos + 1, molPos);
            showView();
        }
    }

    private JLabel getLastLabel() {
        if (lastLabel == null) {
            lastLabel = new JLabel();
            lastLabel.setIcon(new ImageIcon(getClass().getResource("last.gif")));
            lastLabel.setDisabledIcon(new ImageIcon(getClass().getResource("last_disabled.gif")));
            lastLabel.setOpaque(false);
            lastLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            lastLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (lastLabel.isEnabled()) {
                        int mp = molPos;
                        // Last index is count - 1; for example, 7 records gives molPos 6.
                        molPos = getMaxMolecules() - 1;
                        firePropertyChange("molPosition", mp, molPos);
                        showView();
                    }
                }
            });
        }
        return lastLabel;
    }

    private JLabel getCountLabel() {
        if (countLabel == null) {
            countLabel = new JLabel("0/0");
            countLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        }
        return countLabel;
    }

    /**
     * Interrupts any running Worker and shuts the executor down, so a later runNewThread submit is
     * rejected. The UI reset then runs on the event thread, directly or by posting it.
     */
    public void clear() {
        executor.shutdownNow();
        Runnable r = () -> {
            view.setMolecule(null);
            viewComponent.setVisible(false);
            statusLabel.setVisible(false);
            controlPanel.setVisible(false);
            close();
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }

    }

    /**
     * Closes the previous importer before taking ownership of the new one.
     */
    private void setMolImporter(MolImporter importer) {
        close();
        this.molImporter =  importer;
    }

    /**
     * The field is nulled after closing, so calling this again does nothing; IO failures go to
     * handleIOException.
     */
    public void close() {
        try {
            if (molImporter != null) {
                molImporter.close();
                molImporter = null;
            }
        } catch (IOException e) {
            handleIOException(e);
        }
    }

    /**
     * Override point for close failures; here it does nothing, so they are dropped.
     */
    protected void handleIOException(IOException ie) {
    }

    /**
     * Runs on the event thread, posted by Worker. A count of zero, or a position at or past the
     * count, shows the error. For example, 3 records with molPos 3 fails, while molPos 2 shows
     * "3/3". A fresh importer is opened because the Worker closes its own in its finally block.
     */
    private void workerFinished(int maxCount, String path) {
        // new molecule file is actually being loaded
        if (!Objects.equals(moleculeFilePath, path)) {
            return;
        }

        setMaxMolecules(maxCount);
        if (getMaxMolecules() <= 0 || getMaxMolecules() <= molPos) {
            error();
        } else {
            MolImporter importer = null;
            try {
                importer = MolImportHelper.createMolImporter(path);
            } catch (IOException e) {
                error();
                close(importer);
                return;
            }
            setMolImporter(importer);
            statusLabel.setVisible(false);
            showView();
            repaint();
        }
    }

    /**
     * Closes an importer passed in as a parameter, ignoring null and swallowing any exception.
     */
    private static void close(MolImporter anImporter) {
        if (anImporter != null) {
            try {
                anImporter.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posted to the event thread because Worker calls it from the background thread; it also
     * releases the current importer.
     */
    private void error() {
        SwingUtilities.invokeLater(() -> {
            view.setMolecule(null);
            viewComponent.setVisible(false);
            statusLabel.setText(cantShow);
            statusLabel.setVisible(true);
            controlPanel.setVisible(false);
            repaint();
            close();
        });
    }

    protected int getMaxMolecules() {
        return maxMolecules;
    }

    /**
     * Reports the previous count as the old value; JComponent sends no event when old and new are
     * equal.
     */
    protected void setMaxMolecules(int maxMolecules) {
        int temp = getMaxMolecules();
        this.maxMolecules = maxMolecules;
        firePropertyChange(MAX_MOLECULES, temp, maxMolecules);
    }

    /**
     * Counts records with its own importer and posts the result to the event thread. An
     * IOException shows the error, while an interrupt from cancellation ends the task silently;
     * the importer is closed either way.
     */
    private static class Worker implements Runnable {

        private final MoleculeViewer viewer;
        private final String path;

        private MolImporter importer;
        private int moleculeCount;

        /**
         * For now run only one worker at a time in a single thread executor
         */
        Worker(MoleculeViewer viewer, String path) {
            this.path = path;
            this.viewer = viewer;
        }

        @Override
        public void run() {
            try {
                importer = new MolImporter(path);
                moleculeCount = getMolCount(importer);

                // The count and path are handed over to the event thread rather than applied here
                // on the worker thread.
                SwingUtilities.invokeLater(() -> {
                    viewer.workerFinished(moleculeCount, path);
                });
            } catch (IOException e) {
                viewer.error();
            } catch (InterruptedException e) {
            } finally {
                close(importer);
            }
        }

        /**
         * Skips records one by one, checking the interrupt flag between them so that cancel(true)
         * can stop a long file. Thread.interrupted clears the flag as it reads it.
         */
        private int getMolCount(final MolImporter imp) throws IOException, InterruptedException {
            int count = 0;
            while (imp.skipRecord()) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                ++count;
            }

            return count;
        }
    }

    /**
     * Pluggable display: setMolecule(null) clears it, and getViewComponent is placed into the
     * container once.
     */
    public interface MoleculeView {
        void setMolecule(Molecule molecule);

        Component getViewComponent();
    }

    /**
     * Default view that is its own component and draws through a MolPrinter.
     */
    private static class DefaultMoleucleView extends JPanel implements MoleculeView {

        private static final long serialVersionUID = 1L;

        private final MolPrinter printer = new MolPrinter();

        DefaultMoleucleView() {
            printer.setDispopts((printer.getDispopts() | 0x1000) & ~3 | 1);
            setBackground(Color.white);
            setOpaque(true);
        }

        @Override
        public void setMolecule(Molecule molecule) {
            Molecule mol = molecule;
            // A molecule of dimension 0 is cleaned non-interactively on the result of
            // cloneMoleculeWithDocument, not on the object passed in; null goes straight to the
            // printer.
            if (mol != null && mol.getDim() == 0) {
                mol = mol.cloneMoleculeWithDocument();
                CleanHelper cleanHelper = CleanHelper.createNonInteractive();
                cleanHelper.clean(mol);
                cleanHelper.close();
            }
            printer.setMol(mol);
        }

        @Override
        public Component getViewComponent() {
            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g.create();
            // The scale is recomputed from the current size on every paint, so the drawing fits
            // after a resize. Painting uses a copy of the Graphics that is disposed afterwards,
            // leaving the caller's Graphics settings untouched.
            printer.setScale(printer.maxScale(getSize()));
            printer.paint(g2, getSize());
            g2.dispose();
        }
    }
}
