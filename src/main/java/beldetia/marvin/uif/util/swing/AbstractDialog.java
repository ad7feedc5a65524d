/*
 * Base dialog that builds its content and an optional button bar on each open, sends window
 * closing and the Escape key to cancel, and records whether the last session ended by cancelling.
 * Subclasses supply buildContentPanel and buildButtonBar, or use the ready-made Close or OK/Cancel
 * bars. They hook into apply and reset, which the shared, lazily created actions call. Labels come
 * from a resource bundle named after this class and fall back to built-in English text when the
 * bundle or a key is missing.
 */
package beldetia.marvin.uif.util.swing;

import beldetia.marvin.uif.util.Utils;

import com.jgoodies.forms.builder.ButtonBarBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public abstract class AbstractDialog extends JDialog {

	private static final long serialVersionUID = 7330132998673101138L;

	/**
	 * Empty margin of 8 pixels at the top and 12 on the left, bottom and right, around the whole
	 * pane.
	 */
	private static final Border DEFAULT_BORDER = BorderFactory.createEmptyBorder(8, 12, 12, 12);

	/**
	 * Vertical gap, in pixels, between the content panel and the button bar.
	 */
	private static final int BUTTON_PANEL_VGAP = 17;

	public static final String OK_LABEL = "ok.label";
	public static final String CLOSE_LABEL = "close.label";
	public static final String APPLY_LABEL = "apply.label";
	public static final String CANCEL_LABEL = "cancel.label";
	public static final String RESET_LABEL = "reset.label";

	private static final String OK = "OK";
	private static final String CLOSE = "Close";
	private static final String APPLY = "Apply";
	private static final String RESET = "Reset";
	private static final String CANCEL = "Cancel";

	/**
	 * Private identity key for the Escape action, so it cannot collide with any other ActionMap
	 * entry.
	 */
	private static final Object CLOSE_ACTION_KEY = new Object();

	private ResourceBundle bundle;

	private boolean canceled;

	private boolean closeOnEscape;

	/**
	 * Each is created on first request by its getter and reused for every button bar.
	 */
	private Action okAction, cancelAction, applyAction, resetAction, closeAction;

	protected AbstractDialog(Window window) {
		this(window, "");
	}

	protected AbstractDialog(Window window, String title) {
		this(window, title, true);
	}

	protected AbstractDialog(Window window, String title, boolean modal) {
		// The boolean maps to the default modality when true and to modeless when false.
		super(window, title, modal ? Dialog.DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
		init();
	}

	protected Component getInitialFocusedComponent() {
		return null;
	}

	protected JButton getDefaultButton() {
		return null;
	}

	private void init() {
		try {
			// A missing bundle is reported and leaves bundle null, which makes getString return
			// its default.
			setBundle(AbstractDialog.class.getName());
		} catch (MissingResourceException e) {
			System.err.println("Missing resources for " + AbstractDialog.class.getName());
		}
		// Closing from the window frame does nothing by itself; WindowHandler turns it into
		// handleWindowClosing, which cancels by default.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowHandler());
		setResizable(false);
		closeOnEscape = true;
		updateEscapeBinding();
	}

	public void setCloseOnEsc(boolean b) {
		if (closeOnEscape == b) {
			return;
		}
		closeOnEscape = b;
		updateEscapeBinding();
	}

	public boolean isCloseOnEscape() {
		return closeOnEscape;
	}

	/**
	 * Removes the binding first, so toggling never leaves a stale one.
	 */
	private void updateEscapeBinding() {
		removeEscapeBinding();
		if (isCloseOnEscape()) {
			registerEscapeBinding();
		}
	}

	private void removeEscapeBinding() {
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		getRootPane().getActionMap().remove(CLOSE_ACTION_KEY);
	}

	private void registerEscapeBinding() {
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_ACTION_KEY);
		// Escape runs the cancel action, so it resets and marks the dialog canceled instead of
		// only closing it.
		getRootPane().getActionMap().put(CLOSE_ACTION_KEY, getCancelAction());
	}

	protected void setBundle(String bundle) {
		setBundle(ResourceBundle.getBundle(bundle));
	}

	protected void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	protected abstract JComponent buildButtonBar();

	protected abstract JComponent buildContentPanel();

	/**
	 * canceled stays false on this path, so isCanceled tells OK apart from cancel.
	 */
	public void doOk() {
		apply();
		close();
	}

	/**
	 * The content is rebuilt and canceled is cleared on every open. Focus is requested before
	 * setVisible, which blocks until the dialog closes when it is modal.
	 */
	public void open() {
		build();
		canceled = false;
		if (getInitialFocusedComponent() != null) {
			getInitialFocusedComponent().requestFocusInWindow();
		}
		setVisible(true);
	}

	/**
	 * dispose releases native resources; a later open rebuilds and shows the dialog again.
	 */
	public void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * reset runs before the flag is set and the window is hidden.
	 */
	public void cancel() {
		reset();
		canceled = true;
		close();
	}

	public void reset() {
	}

	public void apply() {
	}

	protected void handleWindowClosing() {
		cancel();
	}

	/**
	 * buildPane runs first, so a non-null getDefaultButton replaces any default button the
	 * button-bar builders set. pack sizes the pane before it is placed relative to the parent.
	 */
	private void build() {
		setContentPane(buildPane());
		if (getDefaultButton() != null) {
			getRootPane().setDefaultButton(getDefaultButton());
		}
		pack();
		setLocationRelativeTo(getParent());
	}

	private JComponent buildPane() {
		JPanel result = new JPanel();
		BorderLayout layout = new BorderLayout();
		layout.setVgap(BUTTON_PANEL_VGAP);
		result.setLayout(layout);
		result.setBorder(getDefaultBorder());

		result.add(buildContentPanel(), BorderLayout.CENTER);
		JComponent buttonBar = buildButtonBar();
		// A null button bar is allowed and leaves the south region empty.
		if (buttonBar != null) {
			result.add(buttonBar, BorderLayout.SOUTH);
		}
		return result;
	}

	protected Border getDefaultBorder() {
		return DEFAULT_BORDER;
	}

	protected JComponent buildCloseButtonBar() {
		return buildCloseButtonBar(true);
	}

	/**
	 * Places glue before the Close button so that it sits apart from the other end of the bar.
	 * When defaultButton is true, Enter triggers it.
	 */
	protected JComponent buildCloseButtonBar(boolean defaultButton) {
		JButton button = new JButton(getCloseAction());
		if (defaultButton) {
			getRootPane().setDefaultButton(button);
		}
		ButtonBarBuilder builder = new ButtonBarBuilder();
		builder.addGlue();
		builder.addButton(button);
		builder.setLeftToRight(false);
		return builder.getPanel();
	}

	/**
	 * The OK button becomes the default button, and a related gap separates it from Cancel.
	 */
	protected JComponent buildOKCancelButtonBar() {
		JButton ok = new JButton(getOKAction());
		JButton cancel = new JButton(getCancelAction());
		getRootPane().setDefaultButton(ok);

		ButtonBarBuilder builder = new ButtonBarBuilder();
		builder.addGlue();
		builder.addButton(ok);
		builder.addRelatedGap();
		builder.addButton(cancel);

		return builder.getPanel();
	}

	/**
	 * Each action reads its label when it is first created, so a bundle set afterwards does not
	 * change existing actions.
	 */
	protected Action getOKAction() {
		if (okAction == null) {
			okAction = new OKAction();
		}
		return okAction;
	}

	protected Action getApplyAction() {
		if (applyAction == null) {
			applyAction = new ApplyAction();
		}
		return applyAction;
	}

	protected Action getCloseAction() {
		if (closeAction == null) {
			closeAction = new CloseAction();
		}
		return closeAction;
	}

	protected Action getCancelAction() {
		if (cancelAction == null) {
			cancelAction = new CancelAction();
		}
		return cancelAction;
	}

	protected Action getResetAction() {
		if (resetAction == null) {
			resetAction = new ResetAction();
		}
		return resetAction;
	}

	/**
	 * Uses id as both key and fallback, so the OK and Close actions show their key text when the
	 * bundle lacks it.
	 */
	protected final String getString(String id) {
		return getString(id, id);
	}

	protected final String getString(String id, String def) {
		if (bundle == null) {
			return def;
		}
		return Utils.getString(bundle, id, def);
	}

	private class CloseAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		CloseAction() {
			super(getString(CLOSE));
		}

		public void actionPerformed(ActionEvent e) {
			close();
		}
	}

	private class OKAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		OKAction() {
			super(getString(OK));
		}

		public void actionPerformed(ActionEvent e) {
			doOk();
		}
	}

	private class ApplyAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		ApplyAction() {
			super(getString(APPLY_LABEL, APPLY));
		}

		public void actionPerformed(ActionEvent e) {
			apply();
		}
	}

	private class ResetAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		ResetAction() {
			super(getString(RESET_LABEL, RESET));
		}

		public void actionPerformed(ActionEvent e) {
			reset();
		}
	}

	private class CancelAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		CancelAction() {
			super(getString(CANCEL_LABEL, CANCEL));
		}

		public void actionPerformed(ActionEvent e) {
			cancel();
		}
	}

	private class WindowHandler extends WindowAdapter {

		public void windowClosing(WindowEvent e) {
			handleWindowClosing();
		}
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Builds a read-only, transparent HTML pane whose preferred width is fixed at width and whose
	 * preferred height follows the wrapped text.
	 */
	public static JEditorPane createTextPane(final String text, final int width) {
		final JEditorPane textPane = new JTextPane() {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(width, super.getPreferredSize().height);
			}
		};
		// Giving the pane its width before setting the text lets lines wrap at that width when the
		// preferred height is computed.
		textPane.setSize(width, Short.MAX_VALUE);
		textPane.setContentType("text/html");
		textPane.setText(text);
		textPane.setEditable(false);
		textPane.setOpaque(false);
		textPane.setBackground(UIManager.getColor("JPanel"));
		return textPane;
	}

}
