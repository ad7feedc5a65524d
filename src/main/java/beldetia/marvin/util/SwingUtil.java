package beldetia.marvin.util;

import beldetia.util.NetUtil;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;

@PublicApi
public class SwingUtil implements Serializable {

	private static final long serialVersionUID = -1600625160321014724L;

	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public static void initInApplet() {
	}

	public static KeyStroke getCommandKeyStroke(int key) {
		// Uses the platform menu shortcut modifier, for example Command on macOS and Ctrl
		// elsewhere.
		int mod = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		return KeyStroke.getKeyStroke(key, mod);
	}

	public static JMenuItem createMenuItem(ResourceBundle rc, String key, Class<?> what, boolean mnemo) {
		JMenuItem mi;
		try {
			// Needs a public no-argument constructor; any failure, including a missing key, gives
			// null instead of an exception.
			mi = (JMenuItem) what.getDeclaredConstructor().newInstance();
			initButton(mi, rc, key, mnemo);
		} catch (Exception ex) {
			return null;
		}
		return mi;
	}

	/**
	 * Convenience method for creating a JMenuItem
	 *
	 * @param rc   ResourceBundle
	 * @param key  key in <var>rc</var> which holds a String with a special value <b>"'X'abc..."</b> where <b>X</b> is the mnemonic
	 * @param mnemo if to set mnemonic of menu item
	 * @return <code>JMenuItem</code>
	 */
	public static JMenuItem createMenuItem(ResourceBundle rc, String key, boolean mnemo) {
		return createMenuItem(rc, key, JMenuItem.class, mnemo);
	}

	/**
	 * Convenience method for creating a JMenuItem
	 *
	 * @param rc   ResourceBundle
	 * @param key  key in <var>rc</var> which holds a String with a special value <b>"'X'abc..."</b> where <b>X</b> is the mnemonic
	 *
	 * @return  a new <code>JMenuItem</code>
	 */
	public static JMenuItem createMenuItem(ResourceBundle rc, String key) {
		return createMenuItem(rc, key, JMenuItem.class, true);
	}

	/**
	 * Convenience method for creating a JMenu
	 *
	 * @param rc   ResourceBundle
	 * @param key  key in <var>rc</var> which holds a String with a special value <b>"'X'abc..."</b> where <b>X</b> is the mnemonic
	 *
	 * @return  a new <code>JMenu</code>
	 */
	public static JMenu createMenu(ResourceBundle rc, String key) {
		// Only safe because JMenu.class is passed; a null result casts to null.
		return (JMenu) createMenuItem(rc, key, JMenu.class, true);
	}

	/**
	 * Convenience method for creating a JMenu with mnemonic option
	 *
	 * @param rc   ResourceBundle
	 * @param key  key in <var>rc</var> which holds a String with a special value <b>"'X'abc..."</b> where <b>X</b> is the mnemonic
	 * @param mnemo to set mnemonic
	 *
	 * @return  a new <code>JMenu</code>
	 */
	public static JMenu createMenu(ResourceBundle rc, String key, boolean mnemo) {
		return (JMenu) createMenuItem(rc, key, JMenu.class, mnemo);
	}

	/**
	 * Convenience method for initializing a JMenuItem and a JRadioButton. In the
	 * String value associated with <var>key</var> the first character within
	 * single quotes will be taken to be the mnemonic and will not appear in the
	 * label. All the rest of the string will be the label.
	 * Additionally to creating AbstractButtons, this method is useful also for
	 * translating labels of components inherited from AbstractButton, such as
	 * JTabbedPane or even JLabel.
	 *
	 * @param b  an AbstractButton instance (either a JMenuItem, or a JRadioButton)
	 * @param rc  ResourceBundle
	 * @param key  key in <var>rc</var> which holds a String with a special value <b>"'X'abc..."</b> where <b>X</b> is the mnemonic
	 */
	public static void initButton(AbstractButton b, ResourceBundle rc, String key) {
		initButton(b, rc, key, true);
	}

	/**
	 * Convenience method for initializing a JMenuItem, a JRadioButton, or any other AbstractButton.
	 *
	 * @param b  an AbstractButton instance (either a JMenuItem, or a JRadioButton)
	 * @param rc  ResourceBundle
	 * @param key  key in <var>rc</var> which holds a String with a special value <b>"'X'abc..."</b> where <b>X</b> is the mnemonic
	 * @param mnemo if to set mnemonic
	 */
	public static void initButton(AbstractButton b, ResourceBundle rc, String key, boolean mnemo) {
		String label = rc.getString(key);
		// Example: "'F'File" gives text "File" and mnemonic 'F'; "'F'" (length 3) fails the check
		// and is shown as it stands.
		if (label.startsWith("'") && label.length() > 3 && label.charAt(2) == '\'') {
			b.setText(label.substring(3));
			if (mnemo) {
				b.setMnemonic(label.charAt(1));
			}
		} else {
			b.setText(label);
		}
	}

	/**    
	 * Initialise the name, the mnemonic and the accelerator keystroke for an action
	 *                        
	 * @param a  the Action    
	 * @param r  the bundle    
	 * @param k  the resource key       
	 * @param   accel an accelerator key stroke
	 */
	public static void initAction(Action a, ResourceBundle r, String k, KeyStroke accel) {
		String name = r.getString(k);
		if (name.startsWith("'") && name.length() > 3 && name.charAt(2) == '\'') {
			a.putValue(Action.NAME, name.substring(3));
			// The mnemonic is uppercased because key codes for letters match uppercase characters;
			// initButton does not uppercase.
			a.putValue(Action.MNEMONIC_KEY, (int) Character.toUpperCase(name.charAt(1)));
		} else {
			a.putValue(Action.NAME, name);
		}

		// store accelerator key
		if (accel != null) {
			a.putValue(Action.ACCELERATOR_KEY, accel);
		}
	}

	/**
	 * Does nothing.
	 *
	 * @param item  JMenuItem
	 */
	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public static void initCtrlShortcutForMac(JMenuItem item) {
	}

	public static void decorateSubPanel(JPanel panel, String name) {
		// The empty border adds 5 pixels of padding on the left, bottom and right inside the
		// title.
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(name),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));
	}

	public static JPanel createSubPanel(String name) {
		JPanel panel = new JPanel();
		decorateSubPanel(panel, name);
		return panel;
	}

	public static GridBagConstraints createTopLeftConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		return gbc;
	}

	/**
	 * Creates a HTML display format text panel for informative messages.
	 * @param text content to display in text panel
	 * @return the created, non-editable editor pane
	 */
	public static JEditorPane createMessagePane(final String text) {
		final JEditorPane pane = new JEditorPane("text/html", text);
		setDefaultFont(pane);
		pane.setOpaque(false);
		pane.setEditable(false);
		addHyperlinkListener(pane);
		return pane;
	}

	/**
	 * Sets the default font for the specified editor pane.
	 * The font family and size will be the same like in other labels.
	 * @param editorPane editor pane to set the default font
	 */
	public static void setDefaultFont(final JEditorPane editorPane) {
		final Font font = UIManager.getFont("Label.font");
		// Throws NullPointerException if the look and feel defines no "Label.font".
		final String bodyRule = "body { font-family: " + font.getFamily() 
				+ "; font-size: " + font.getSize() + "pt; }";
		// Assumes the pane has an HTML document, as the "text/html" pane made in createMessagePane
		// does.
		final HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
		doc.getStyleSheet().addRule(bodyRule);
	}

	/**
	 * Adds hyperlink listener to the specified editor pane which opens links 
	 * in web browser.
	 * @param editorPane editor pane where the function adds the hyperlink listener
	 */
	public static void addHyperlinkListener(final JEditorPane editorPane) {
		editorPane.addHyperlinkListener(
				(HyperlinkEvent e) -> {
					// Only clicks open links; entering or leaving a link does nothing.
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						NetUtil.openURL(e.getURL());
					}
				});
	}

	/**
	 * Runs the specified task on the Event Dispatch Thread (EDT) <i>asynchronously</i>.
	 * @param <T> the return type of the task
	 * @param task the task to be performed
	 * @return the future holding the result of the task
	 */
	public static <T> FutureTask<T> invokeLater(Callable<T> task) {
		final FutureTask<T> futureTask = new FutureTask<>(task);
		// FutureTask is a Runnable, so the EDT runs the task and the future holds its result or
		// exception.
		SwingUtilities.invokeLater(futureTask);
		return futureTask;
	}

	/**
	 * Runs the specified task on the Event Dispatch Thread (EDT) <i>synchronously</i>.
	 * @param <T> the return type of the task
	 * @param call the task to execute
	 * @return the result of the task
	 * @throws InterruptedException if interrupted while waiting
	 * @throws InvocationTargetException if the task threw a checked exception
	 */
	public static <T> T invokeAndWait(Callable<T> call)
			throws InterruptedException, InvocationTargetException {
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				final FutureTask<T> task = new FutureTask<>(call);
				task.run();
				return task.get();
			}
			return invokeLater(call).get();
		} catch (ExecutionException e) {
			final Throwable cause = e.getCause();
			// Unchecked exceptions are rethrown as they are; checked ones are wrapped, unless they
			// already are InvocationTargetException.
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof InvocationTargetException) {
				throw (InvocationTargetException) cause;
			}
			throw new InvocationTargetException(cause);
		}
	}
}
