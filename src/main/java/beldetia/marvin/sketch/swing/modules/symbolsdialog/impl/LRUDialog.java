package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Editable;
import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Symbol;
import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.SymbolsDialogProvider;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Shows the recently used symbols in a popup below the invoker, with an entry that opens the
 * full symbols dialog. Without an invoker the full dialog is opened at once.
 */
public final class LRUDialog implements SymbolsDialogProvider {

	@Override
	public void open(final JComponent invoker, final int gap, final Collection<Symbol> lru, final Editable editable) {
		final CharacterModel model = new CharacterModel(editable, lru);
		if (invoker == null) {
			new SymbolsDialog(null, new SymbolsPM(model)).open();
			return;
		}
		final LRUView view = new LRUView(model, invoker);
		final JPopupMenu popup = new JPopupMenu();
		popup.add(view.getComponent());
		popup.addSeparator();
		popup.add(view.getMoreAction());
		popup.show(invoker, 0, invoker.getHeight() + gap);
	}
}
