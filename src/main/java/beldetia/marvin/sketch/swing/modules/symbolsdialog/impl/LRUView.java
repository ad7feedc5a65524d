/*
 * Lays out the recent-symbol actions from an LRUModel as a grid of square toolbar buttons, six per
 * row with at most 24 buttons. The buttons are created only when buildComponent runs, and each one
 * also closes any popup menu that contains it after a click. The model's "More Symbols" action is
 * exposed separately, so the caller can place it outside the grid.
 */
package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.swing.AbstractView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

final class LRUView extends AbstractView {

	private static final int COLUM_COUNT = 6;

	/**
	 * Matches the cap passed to LRUModel, so at most 24 / 6 = 4 rows.
	 */
	private static final int MAX_ACTION_COUNT = 24;

	private List<JButton> buttons;
	private final LRUModel model;
	

	LRUView(final CharacterModel model, final Component owner) {
		this.model = new LRUModel(model, owner, MAX_ACTION_COUNT);
	}

	private void initComponents() {
		this.buttons = new ArrayList<JButton>();
		final Action[] actions = model.getSymbolActions();
		// The model already caps the list at the same count; the min bounds the loop as well.
		for (int i = 0; i < Math.min(MAX_ACTION_COUNT, actions.length); ++i) {
			buttons.add(createButton(actions[i]));
		}
	}


	private static JButton createButton(final Action action) {
		// Makes the preferred size square using the larger side, so a 20x28 button becomes 28x28
		// and the grid cells look even.
		final JButton result = new JButton(action) {

			@Override
			public Dimension getPreferredSize() {
				final Dimension d = super.getPreferredSize();
				if (d == null) {
					return null;
				}
				d.width = Math.max(d.width, d.height);
				d.height = d.width;
				return d;
			}
		};
		result.putClientProperty("JButton.buttonType", "toolbar");
		// The zero margin is skipped under the Aqua look and feel.
		if (!Utils.isLafAqua()) {
			result.setMargin(new Insets(0, 0, 0, 0));
		}
		result.setAlignmentY(0.5f);
		result.setAlignmentX(0.5f);
		result.putClientProperty(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Clicking a button does not move keyboard focus onto it.
		result.setFocusable(false);
		result.setRolloverEnabled(true);
		result.addActionListener(new PopupHandler());
		return result;
	}

	@Override
	protected JComponent buildComponent() {
		initComponents();
		final JPanel result = new JPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
		result.add(createButtonPane());
		return result;
	}


	private Component createButtonPane() {
		final JToolBar result = new JToolBar();
		result.setBorder(BorderFactory.createEmptyBorder());
		result.setFloatable(false);
		result.setRollover(true);
		// Zero rows lets GridLayout work out the rows from the button count, for example 10
		// buttons fill 2 rows.
		result.setLayout(new GridLayout(0, COLUM_COUNT, 0, 0));
		for (final JButton button : buttons) {
			result.add(button);
		}
		return result;
	}


	public Action getMoreAction() {
		return model.getMoreSymbolsAction();
	}

	
	private static class PopupHandler implements ActionListener {

		PopupHandler() {
		}
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Hides the popup only when the button sits inside a JPopupMenu; otherwise nothing
			// happens.
			final JPopupMenu popup = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, (Component) e.getSource());
			if (popup != null) {
				popup.setVisible(false);
			}
		}
	}
}
