/*
 * Holds the symbol dialog's state: the current font's character map, the selected symbol and
 * Unicode block, and a most-recent-first list of used symbols. The font family starts from the
 * newest recent symbol, or from the editor's default when the list is empty. Changing the font,
 * symbol or block keeps the others consistent, and insert moves the current symbol to the front of
 * the recent list before passing it to the editor.
 */
package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Editable;
import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Symbol;

import java.awt.Font;
import java.lang.Character.UnicodeBlock;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;

final class CharacterModel {

	private final Editable editor;
	private UnicodeBlock block;
	private CharacterMap map;
	private Symbol symbol;
	/**
	 * The head is the most recently inserted symbol; this is a copy of the collection passed in.
	 */
	private final Deque<Symbol> lru;
	
	
	CharacterModel(final Editable editor, final Collection<Symbol> lru) {
		this.editor = editor;
		this.lru = new LinkedList<Symbol>(lru);
		if (!this.lru.isEmpty()) {
			this.symbol = this.lru.getFirst();
		}
		setFont(symbol != null ? symbol.getFontFamily() : editor.getDefaultFontFamily());
	}

	
	public Font getFont() {
		return map.getFont();
	}
	
	public Collection<Symbol> getSymbols() {
		return Collections.unmodifiableCollection(lru);
	}
	
	public String getFontFamily() {
		return map.getFont() != null ? map.getFont().getFamily() : null;
	}
	
	public void setFont(final String family) {
		map = CharacterMap.lookup(family);
		// Keeps the current code point when the new font can show it; otherwise it picks the
		// font's first listed character. Either way the symbol is rebuilt with the new family.
		if (symbol != null && map.getFont().canDisplay(symbol.getCharacter())) {
			setSymbol(new Symbol(getFontFamily(), symbol.getCharacter()));
		} else {
			setSymbol(new Symbol(getFontFamily(), map.getCharacter(0)));
		}
	}
	
	public CharacterMap getMap() {
		return map;
	}
	
	public int getCharacterIndex() {
		// Returns -1 when there is no symbol, when the symbol belongs to another family, or when
		// the map does not list its code point.
		return symbol != null && equals(getFontFamily(), symbol.getFontFamily()) ? map.indexOf(symbol.getCharacter()) : -1;
	}
	
	public Symbol getSymbol() {
		return symbol;
	}
	
	public void setSymbol(final Symbol symbol) {
		// Stores a copy tagged with the current family of the argument, so later changes to the
		// caller's object do not reach this model.
		this.symbol = symbol != null ? new Symbol(symbol.getFontFamily(), symbol.getCharacter()) : null;
		// A code point of -1 leaves the previous block selected.
		if (symbol != null && symbol.getCharacter() != -1) {
			block = UnicodeBlock.of(this.symbol.getCharacter());
		}
	}
	
	public void setCharacter(final int codePoint) {
		setSymbol(new Symbol(getFontFamily(), codePoint));
	}
	
	public UnicodeBlock getBlock() {
		return block;
	}
	
	public void setBlock(final UnicodeBlock selectedBlock) {
		this.block = selectedBlock;
		// A symbol already inside the chosen block is kept. Otherwise the block's first
		// displayable character becomes the new symbol.
		if (symbol == null || this.symbol.getCharacter() == -1 || !selectedBlock.equals(UnicodeBlock.of(this.symbol.getCharacter()))) {
			this.symbol = new Symbol(getFontFamily(), this.map.getCharacter(this.map.getBlockStart(selectedBlock)), Symbol.Source.USER);
		}
	}

	public void insert() {
		if (this.symbol == null) {
			return;
		}
		// Removing any equal entry before adding it at the head keeps the list free of duplicates
		// and ordered from most recent.
		this.lru.remove(this.symbol);
		this.lru.addFirst(this.symbol);
		editor.insert(this.symbol);
	}
	
	private static boolean equals(final Object o1, final Object o2) {
		if (o1 != null) {
			return o1.equals(o2);
		}
		return o2 == null;
	}

}
