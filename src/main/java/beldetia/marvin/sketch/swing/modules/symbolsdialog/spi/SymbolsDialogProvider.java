package beldetia.marvin.sketch.swing.modules.symbolsdialog.spi;

import java.util.Collection;

import javax.swing.JComponent;

/**
 * Shows a way of choosing a symbol and hands the chosen one to an {@link Editable}.
 */
public interface SymbolsDialogProvider {

	/**
	 * @param invoker the component the chooser is shown at, may be <code>null</code>
	 * @param gap the vertical distance in pixels between the invoker and the chooser
	 * @param lru the recently used symbols, the most recent first
	 * @param editable receives the chosen symbol
	 */
	void open(JComponent invoker, int gap, Collection<Symbol> lru, Editable editable);
}
