/*
 * Turns the most recent symbols into Swing actions, capped at a maximum count, plus one action
 * that opens the full symbol dialog on the same CharacterModel. A symbol action selects its symbol
 * in the model and inserts it, which also moves it to the front of the model's recent list. The
 * action list is built once in the constructor, so insertions made later do not change the actions
 * this object hands out.
 */
package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Symbol;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public final class LRUModel {

	private final CharacterModel model;
	private final Component component;
	private final int maxActionCount;
	private Collection<Action> actions;
	private Action moreSymbolsAction;
	
	
	public LRUModel(final CharacterModel model, final Component owner, final int maxActionCount) {
		this.model = model;
		this.component = owner;
		this.maxActionCount = maxActionCount;
		initSwingModels();
	}
	

	private void initSwingModels() {
		moreSymbolsAction = new MoreSymbolsAction();
		actions = new ArrayList<Action>();
		// The model's collection runs from most recent, so the cap keeps the newest symbols, for
		// example the first 24 of 30.
		for (final Symbol symbol : head(model.getSymbols(), maxActionCount)) {
			actions.add(new SymbolAction(symbol));
		}
	}
	
	
	private static <E> Collection<E> head(final Collection<E> c, final int size) {
		if (c.size() <= size) {
			return c;
		}
		// Copies before taking the sublist, so the result is a fixed view that changes to the
		// model do not affect.
		return new ArrayList<E>(c).subList(0, size);
	}
	
	
	private void openSymbolsDialog() {
		new SymbolsDialog(SwingUtilities.getWindowAncestor(component), new SymbolsPM(model)).open();
	}
	
	private void insert(final Symbol symbol) {
		// The order matters: insert works on whatever symbol the model holds at that moment.
		model.setSymbol(symbol);
		model.insert();
	}
	
	public Action[] getSymbolActions() {
		return actions.toArray(new Action[actions.size()]);
	}
	
	public Action getMoreSymbolsAction() {
		return moreSymbolsAction;
	}
	
	/**
	 * The family name and the character go into an HTML button label, so markup characters must be
	 * escaped; otherwise a "<" symbol would be read as the start of a tag instead of shown as
	 * "&lt;".
	 */
	private static String escapeHtml(final String s) {
		final StringBuilder sb = new StringBuilder();
		for (final char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	private class SymbolAction extends AbstractAction {

		private final Symbol symbol;
		
		SymbolAction(final Symbol aSymbol) {
			this.symbol = aSymbol;
			// The label renders the character in its own font family at 12px, and the tooltip
			// shows the symbol's text form.
			putValue(Action.NAME, "<html><font face=\"" + escapeHtml(symbol.getFontFamily()) + "\" style=\"font-size:12px\">" + escapeHtml(Symbol.newString(symbol.getCharacter())) + "</font></html>");
			putValue(Action.SHORT_DESCRIPTION, symbol.toString());
		}
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			LRUModel.this.insert(this.symbol);
		}
	}

	

	private class MoreSymbolsAction extends AbstractAction {
		
		MoreSymbolsAction() {
			super("More Symbols...");
			putValue(Action.SMALL_ICON, new ImageIcon(LRUModel.class.getResource("/com/beldetia/icons/font/symbol16.png")));
			putValue(Action.MNEMONIC_KEY, KeyEvent.VK_M);
			putValue(Action.SHORT_DESCRIPTION, "Insert Symbol");
		}
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			LRUModel.this.openSymbolsDialog();
		}
	}
}
