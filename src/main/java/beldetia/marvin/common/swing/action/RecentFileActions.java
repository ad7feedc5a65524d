/*
 * Supplies menu actions for the recent-file list stored in the panel's user settings. A fixed pool
 * of Delegate actions is created on the first getActions call and reused on every later call. Each
 * call relabels the pool from the current list. Firing a delegate opens its file in the panel; for
 * sketch panels, it records an open-recent usage event first.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.collecting.UsageDataManager;
import beldetia.marvin.collecting.data.ActionHelper;
import beldetia.marvin.collecting.data.UsageAction;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class RecentFileActions {

    protected final MolPanel panel;
    /**
     * Created lazily. Its length is the configured list size at first use and does not follow
     * later changes to that setting.
     */
    protected Delegate[] delegates;

    public RecentFileActions(MolPanel panel) {
        this.panel = panel;
    }

    public Action[] getActions() {
        if (delegates == null) {
            delegates = createDelegates();
        }
        return updateDelegates();
    }

    private Action[] updateDelegates() {
        List<String> files = panel.getUserSettings().getSketchRecentFileList();
        // Example: a pool of 10 and 3 recent files yields 3 actions, while 12 files are cut to the
        // first 10.
        Action[] result = new Action[Math.min(files.size(), delegates.length)];
        for (int i = 0; i < result.length; i++) {
            Delegate delegate = delegates[i];
            delegate.setFileName(files.get(i));
            result[i] = delegate;
        }
        return result;
    }

    private Delegate[] createDelegates() {
        Delegate[] result = new Delegate[panel.getUserSettings().getSketchRecentFileListSize()];
        for (int i = 0; i < result.length; i++) {
            // Indexes start at 1 because they become the visible number and the mnemonic.
            result[i] = new Delegate(panel, i + 1);
        }
        return result;
    }

    protected static class Delegate extends AbstractAction {

        /**
         * Placed between the shortened directory and the file name, for example "/.../" where the
         * separator is "/".
         */
        private static final String SEPARATOR = File.separator + "..." + File.separator;
        private static final int MAX_PATH_LENGTH = 50;

        private static final long serialVersionUID = 6679149212432124049L;

        private final int index;
        private String fileName;
        
        private final MolPanel panel;
        
        public Delegate(MolPanel panel, int index) {
            this.index = index;
            this.panel = panel;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
            // A null name disables the action and becomes an empty string, so the labelling code
            // below still works.
            if (this.fileName == null) {
                setEnabled(false);
                this.fileName = "";
            }
            String name = this.fileName;
            // Long paths keep the full file name plus the deepest ancestor directory that fits.
            // Example: with "/" as separator, molecule.mol (12 characters) leaves 50 - 12 - 5 = 33
            // characters for the directory.
            if (name.length() > MAX_PATH_LENGTH) {
                File file = new File(name);
                name = findDirectory(file.getParentFile(), MAX_PATH_LENGTH - file.getName().length() - SEPARATOR.length())
                        + SEPARATOR + file.getName();
            }
            // The label is the 1-based position, a space and the possibly shortened path; the
            // tooltip keeps the full name.
            putValue(Action.NAME, index + " " + name);
            putValue(Action.SHORT_DESCRIPTION, fileName);
            // Positions 1 to 9 get the digit keys 1 to 9 and position 10 gets 0; later positions
            // get no mnemonic.
            if (index <= 10) {
                putValue(Action.MNEMONIC_KEY, (KeyEvent.VK_0 + (index % 10)));
            }
        }

        public void actionPerformed(ActionEvent e) {
            File f = new File(fileName);
            // Usage is recorded only for sketch panels, and before the file is opened.
            if (panel instanceof SketchPanel) {
                MolEditor editor = ((SketchPanel) panel).getEditor();
                UsageDataManager.collect(editor, ActionHelper.create(UsageAction.OPEN_RECENT));
            }
            panel.openMolfile(f, null);
        }

        /**
         * Walks up from directory until an absolute path is shorter than maxLength. If none fits,
         * including when maxLength is zero or negative, it returns the topmost ancestor. A null
         * directory yields an empty string. Relative names are resolved against the working
         * directory, so the shown path can differ from fileName.
         */
        private static String findDirectory(File directory, int maxLength) {
            File currentDirectory = directory;
            while (currentDirectory != null) {
                if (currentDirectory.getAbsolutePath().length() < maxLength) {
                    return currentDirectory.getAbsolutePath();
                }
                if (currentDirectory.getParentFile() == null) {
                    return currentDirectory.getAbsolutePath();
                }
                currentDirectory = currentDirectory.getParentFile();
            }
            return "";
        }
    }

}
