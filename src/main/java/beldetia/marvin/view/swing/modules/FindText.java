/*
 * Find dialog for the grid viewer: one text field takes either a search string or a 1-based record
 * number. After every key release the text is reclassified: a positive integer arms go-to and
 * clears the stored word, and any non-empty text enables find-next. A search starts on the row
 * below the current top row, runs on the view handler's scheduler, and scrolls by posting
 * setTopLeft back to the event queue. Reaching the end offers a restart from record 0. The word
 * and match-case flag outlive each dialog, and changes to the word fire a "word" property change.
 */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.SwingUtil;
import beldetia.marvin.view.swing.ViewHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class FindText implements FindInfo, KeyListener {
	
	private static final ResourceBundle RESOURCES =  MolPanel.getResourceBundle(FindText.class.getName());
	
	private static final String EOFREACHED_TITLE = RESOURCES.getString("eofReachedTitle");
	private static final String EOFREACHED_MESSAGE = RESOURCES.getString("eofReachedMessage");

    private ViewHandler viewHandler;

    /**
     * Last search text. When it is empty, createFindPanel prefills the field with the current top
     * record number instead.
     */
    private String theWord = "";
    /**
     * Zero-based record to jump to, or -1 when the field does not hold a positive integer; it
     * decides whether Enter in the field does go-to or find.
     */
    private int theIndexToGo = -1;
    private boolean caseSensitive = false;

    private JTextField textField;
    private JDialog dialog;
    private JButton gotoButton;
    private JButton findNextButton;
    private JCheckBox matchCaseCB;
    private JButton closeButton;

    private Window parent;

    private Action gotoAction;
    private Action findNextAction;
    private Action closeAction;

    private final PropertyChangeSupport changeListeners = new PropertyChangeSupport(this);


    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeListeners.addPropertyChangeListener(l);
    }

    public void findAgain() {
        findFromCurrentRecord();
    }

    @Override
    public String getWord() { return theWord; }

    public void setWord(String word) {
        String old = theWord;
        theWord = word;
        changeListeners.firePropertyChange("word", old, word);
    }

    @Override
    public boolean getMatchCase() { return caseSensitive; }

    public void setViewHandler(ViewHandler vh) { viewHandler = vh; }

    public void setParent(Window parent) { this.parent = parent; }

    /**
     * Builds a new dialog owned by the parent on each call, so the parent must be a Dialog or a
     * Frame.
     */
    public void show() {
        if (parent instanceof Dialog) {
            dialog = new JDialog((Dialog) parent);
        }
        if (parent instanceof Frame) {
            dialog = new JDialog((Frame) parent);
        }
        gotoAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doGoTo();
            }
        };
        SwingUtil.initAction(gotoAction, RESOURCES, "goto", null);
        // Go-to stays disabled until keyReleased sees a positive integer in the field.
        gotoAction.setEnabled(false);

        findNextAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doFindFromCurrentRecord();
            }
        };
        SwingUtil.initAction(findNextAction, RESOURCES, "findNext", null);

        closeAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doClose();
            }
        };
        SwingUtil.initAction(closeAction, RESOURCES, "close", null);

        // Must come after the actions are created, because createButtonBar builds its buttons from
        // gotoAction, findNextAction and closeAction.
        initComponents();
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }

    private void initComponents() {
        dialog.setTitle("Find");
        dialog.setResizable(false);

        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());

        contentPane.add(createFindPanel(), BorderLayout.CENTER);
        contentPane.add(createButtonBar(), BorderLayout.SOUTH);

        dialog.pack();
        dialog.setLocationRelativeTo(parent);
    }

    @Override
    public void keyPressed(KeyEvent ev) {
        Object src = ev.getSource();
        if (src instanceof AbstractButton) {
            int c = ev.getKeyChar();
            if (c == KeyEvent.VK_ESCAPE) {
                doClose();
            } else if (c == KeyEvent.VK_ENTER) {
                doFindFromCurrentRecord();
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent ev) {
        if (ev.getSource() instanceof JTextComponent) {
            String text = textField.getText();
            int i = -1;
            try {
                i = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // ignore
            }
            if (i >= 1) {
                setWord("");
                gotoAction.setEnabled(true);
                theIndexToGo = i - 1;
            } else {
                theIndexToGo = -1;
                gotoAction.setEnabled(false);
            }
            findNextAction.setEnabled(text.length() != 0);
        }
    }

    @Override
    public void keyTyped(KeyEvent ev) {
        if (ev.getSource() instanceof JTextComponent) {
            if (ev.getKeyChar() == KeyEvent.VK_ESCAPE) {
                doClose();
            }
        }
    }

    /**
     * With no previous word, the field shows the 1-based number of the record at the top-left
     * cell, fully selected so that typing replaces it.
     */
    private JPanel createFindPanel() {
        textField = new JTextField(40);
        if (!theWord.equals("")) {
            textField.setText(theWord);
        } else {
            int topLeft = viewHandler.getTopLeft();
            int irec = viewHandler.recordIndexFromCellIndex(topLeft);
            textField.setText(String.valueOf(irec + 1));
        }
        textField.select(0, textField.getText().length());
        // Enter does go-to when a record number was typed and a search otherwise, then always
        // closes the dialog; the search itself runs later on the scheduler.
        textField.addActionListener(ev -> {
            if (theIndexToGo >= 0) {
                doGoTo();
            } else {
                doFindFromCurrentRecord();
            }
            doClose();
        });
        textField.addKeyListener(this);

        JPanel p = new JPanel();

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        p.setLayout(gbl);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(p.add(textField), gbc);
        return p;
    }

    private JPanel createButtonBar() {
        gotoButton = new JButton(gotoAction);
        findNextButton = new JButton(findNextAction);
        matchCaseCB = new JCheckBox("Match Case");
        matchCaseCB.setSelected(caseSensitive);
        closeButton = new JButton(closeAction);
        JPanel p = new JPanel();
        p.add(gotoButton);
        p.add(findNextButton);
        p.add(matchCaseCB);
        p.add(closeButton);
        for (int i = 0; i < p.getComponentCount(); i++) {
            AbstractButton b = (AbstractButton) p.getComponent(i);
            b.addKeyListener(this);
        }
        return p;
    }

    private void doFindFromCurrentRecord() {
        setWord(textField.getText());
        caseSensitive = matchCaseCB.isSelected();
        if (!theWord.equals("")) {
            findFromCurrentRecord();
        }
    }

    /**
     * Converts the record index to a cell index. With 4 columns and 2 records per row, record 10
     * gives 10*4/2 = 20, the first cell of row 5. The multiplication happens before the integer
     * division.
     */
    private void doGoTo() {
        ViewHandler vh = viewHandler;
        int ncols = vh.getColumnCount();
        int nrecs = vh.getNumRecordsInARow();
        vh.setTopLeft(theIndexToGo * ncols / nrecs);
    }

    /**
     * Skips every record in the current top row, so a repeated find starts on the next row and
     * does not land again on the match it just scrolled to.
     */
    private void findFromCurrentRecord() {
        int topLeft = viewHandler.getTopLeft();
        int irec = viewHandler.recordIndexFromCellIndex(topLeft);
        int row0 = viewHandler.rowFromRecordIndex(irec);
        do {
            irec++;
        } while (viewHandler.rowFromRecordIndex(irec) == row0);
        findFromRecord(irec);
    }

	/**
	 * The scan runs as a scheduler job keyed by its start index. Any scrolling or prompt it
	 * triggers is posted back to the AWT event queue.
	 */
	private void findFromRecord(final int firstRecordIndex) {

		final Runnable run = () -> {
			int rrecs = viewHandler.getNumRecordsInARow();
			int vrecs = rrecs * viewHandler.getVisibleRows();
			int nrecs = viewHandler.getNumRecords();
			int irec = firstRecordIndex;
			String[] text = null;
			// Upper bound of the scan. With one record per row it stops where the last full screen
			// starts; otherwise it goes one row further. Example: 100 records, 3 per row and 4
			// visible rows give vrecs 12 and max 100-12+3 = 91.
			int max = rrecs == 1 ? nrecs - vrecs : nrecs - vrecs + rrecs;
			for (; irec < max; irec++) {
				// The previous array is passed back in for reuse, and a null result stops the
				// loop.
				text = viewHandler.readTextFieldValues(irec, text);
				if (text == null)
					break;
				if (matches(text, theWord, caseSensitive)) {
					int row = viewHandler.rowFromRecordIndex(irec);
					int ncols = viewHandler.getColumnCount();
					// Scrolls so that the matching record's row becomes the top row, using that
					// row's first cell as the top-left index.
					final int icell = row * ncols;
					EventQueue.invokeLater(
							() -> viewHandler.setTopLeft(icell)
							);
					return;
				}
			}
			// At the last screen the user is asked whether to wrap around: Yes restarts the search
			// from record 0 and No closes the dialog. If the loop stopped before this point, no
			// prompt is shown.
			if (irec >= nrecs - vrecs) {
				EventQueue.invokeLater(() -> {
					final int r = JOptionPane.showConfirmDialog(parent,
							EOFREACHED_MESSAGE, EOFREACHED_TITLE,
							JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE);
					if (r == JOptionPane.YES_OPTION) {
						findFromRecord(0);
					} else {
						doClose();
					}
				});
				return;
			}
        };
        viewHandler.getScheduler().invokeLater(run, firstRecordIndex);
    }

	/**
	 * Returns true if any field contains str as a substring. In case-insensitive mode both sides
	 * are lower-cased with the default locale.
	 */
	private static boolean matches(String[] text, String str, boolean cs) {
		if (cs) {
			for (int i = 0; i < text.length; ++i) {
				if (text[i].contains(str))
					return true;
			}
		} else {
			final String strLower = str.toLowerCase();
			for (int i = 0; i < text.length; ++i) {
				if (text[i].toLowerCase().contains(strLower))
					return true;
			}
		}
		return false;
	}

    /**
     * Keeps the field text as the next search word, or clears the word if the field held a record
     * number, and saves the match-case state before disposing the dialog. The check makes a second
     * call do nothing.
     */
    private void doClose() {
        if (dialog != null && dialog.isVisible()) {
            setWord(theIndexToGo < 0 ? textField.getText() : "");
            caseSensitive = matchCaseCB.isSelected();
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }
    }

}
