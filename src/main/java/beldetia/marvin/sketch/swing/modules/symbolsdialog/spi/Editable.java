package beldetia.marvin.sketch.swing.modules.symbolsdialog.spi;

/**
 * The text the symbols dialog inserts into.
 */
public interface Editable {

	/**
	 * Inserts the symbol at the current position.
	 *
	 * @param symbol the chosen symbol
	 */
	void insert(Symbol symbol);

	/**
	 * @return the font family the dialog shows when there is no history
	 */
	String getDefaultFontFamily();
}
