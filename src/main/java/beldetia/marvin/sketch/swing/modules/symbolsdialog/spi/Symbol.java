package beldetia.marvin.sketch.swing.modules.symbolsdialog.spi;

/**
 * A character of a font family, as chosen in the symbols dialog. Two symbols are equal when
 * family and character are equal.
 */
public final class Symbol {

	/**
	 * Tells where a symbol comes from.
	 */
	public enum Source {
		/** Taken from the history or a character map. */
		LIST,
		/** Selected by the user in the dialog. */
		USER
	}

	private final String fontFamily;
	private final int character;
	private final Source source;

	public Symbol(final String fontFamily, final int character) {
		this(fontFamily, character, Source.LIST);
	}

	public Symbol(final String fontFamily, final int character, final Source source) {
		this.fontFamily = fontFamily;
		this.character = character;
		this.source = source;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	/**
	 * @return the code point of the character
	 */
	public int getCharacter() {
		return character;
	}

	/**
	 * @param codePoint a Unicode code point
	 * @return the string holding that single character
	 */
	public static String newString(final int codePoint) {
		return new String(Character.toChars(codePoint));
	}

	/**
	 * @param codePoint a Unicode code point
	 * @return the code as upper case hexadecimal, at least four digits
	 */
	public static String toHexString(final int codePoint) {
		return String.format("%04X", codePoint);
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof Symbol)) {
			return false;
		}
		final Symbol other = (Symbol) o;
		return character == other.character
				&& (fontFamily == null ? other.fontFamily == null : fontFamily.equals(other.fontFamily));
	}

	@Override
	public int hashCode() {
		return 31 * character + (fontFamily != null ? fontFamily.hashCode() : 0);
	}

	@Override
	public String toString() {
		return "U+" + toHexString(character) + " (" + fontFamily + ")";
	}
}
