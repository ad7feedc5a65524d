/*
 * Lists, once per font family, every code point that the font can display and that is a printable,
 * defined character, and groups them by Unicode block. lookup caches one map per family behind a
 * soft reference, so the cache can drop it and a later lookup rebuilds it. The scan is lazy: every
 * query method first calls enumerateCharacters, which fills the sorted characters array and the
 * block ranges in a single pass. Block ranges are inclusive positions in that array, not code
 * points, so getCharacter(getBlockStart(b)) gives a block's first character.
 */
package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import java.awt.Font;
import java.lang.Character.UnicodeBlock;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class CharacterMap {

	/**
	 * Keyed by family name; a value whose referent was cleared counts as missing.
	 */
	private static final Map<String, SoftReference<CharacterMap>> instances = new HashMap<String, SoftReference<CharacterMap>>();
	
	private final Font font;
	private final Map<UnicodeBlock, Block> blocks;
	/**
	 * Null until the first query; afterwards it is ascending, with no gaps left at the end.
	 */
	private int[] characters;
	
	
	CharacterMap() {
		this(null);
	}
	
	CharacterMap(final Font font) {
		this.font = font;
		this.blocks = new LinkedHashMap<UnicodeBlock, Block>();
	}

	public static synchronized CharacterMap lookup(final String family) {
		final SoftReference<CharacterMap> ref = instances.get(family);
		CharacterMap result = ref != null ? ref.get() : null;
		if (result == null) {
			// The size plays no part here, since the font is used only for canDisplay checks.
			result = new CharacterMap(new Font(family, Font.PLAIN, 1));
			instances.put(family, new SoftReference<CharacterMap>(result));
		}
		return result;
	}

	/**
	 * Walks all 0x110000 code points in ascending order, so the array comes out sorted and each
	 * block's characters form one contiguous run. A change of block opens a new Block at the
	 * current array index, and setEnd moves its inclusive end forward with every character kept.
	 * With no font the result is an empty array.
	 */
	private void enumerateCharacters() {
		if (characters != null) {
			return;
		}
		if (font == null) {
			characters = new int[0];
			return;
		}
		int[] result = new int[100];
		int index = 0;
		Block currentBlock = null;
		for (int i = 0; i <= 0x10FFFF; ++i) {
			if (Character.isISOControl(i)) {
				continue;
			} else if (!Character.isDefined(i)) {
				continue;
			} else if (!font.canDisplay(i)) {
				continue;
			} else {
				final int type = Character.getType(i);
				if (type == Character.FORMAT || type == Character.CONTROL
						|| type == Character.PARAGRAPH_SEPARATOR || type == Character.LINE_SEPARATOR) {
					continue;
				}
			}
			final UnicodeBlock block = UnicodeBlock.of(i);
			if (block == null) {
				continue;
			}
			if (currentBlock == null || !block.equals(currentBlock.getBlock())) {
				currentBlock = createAndAdd(block, index);
			}
			currentBlock.setEnd(index);
			result = add(result, index, i);
			++index;
		}
		// Trims the spare capacity left by add, so the array length equals the number of
		// characters kept.
		this.characters = Arrays.copyOf(result, Math.max(0, index));
	}
	
	private Block createAndAdd(final UnicodeBlock block, final int index) {
		final Block result = new Block(block, index);
		this.blocks.put(block, result);
		return result;
	}
	
	/**
	 * Grows the array by half plus one when the index reaches its length, for example 100 to 151
	 * slots, and returns the array that may be new, which the caller must keep.
	 */
	private static int[] add(final int[] t, final int index, final int value) {
		int[] result = t;
		if (index >= t.length) {
			result = Arrays.copyOf(t, (t.length * 3) / 2 + 1);
		}
		result[index] = value;
		return result;
	}
	
	
	public Collection<UnicodeBlock> getSupportedBlocks() {
		enumerateCharacters();
		// The LinkedHashMap keeps blocks in the order the scan first met them, which is ascending
		// code-point order.
		return Collections.unmodifiableCollection(blocks.keySet());
	}
	
	
	public int getCharacter(final int i) {
		enumerateCharacters();
		return characters[i];
	}
	
	public int indexOf(final int character) {
		enumerateCharacters();
		// binarySearch returns a negative insertion point for a missing code point; clamping turns
		// every miss into -1. This works only because the array is sorted.
		return Math.max(-1, Arrays.binarySearch(characters, character));
		
	}
	
	public int getBlockStart(final UnicodeBlock block) {
		enumerateCharacters();
		return blocks.get(block).getStart();
	}
	
	public int getBlockEnd(final UnicodeBlock block) {
		enumerateCharacters();
		return blocks.get(block).getEnd();
	}
	
	public int getCharacterCount() {
		enumerateCharacters();
		return this.characters.length;
	}
	
	public Font getFont() {
		return font;
	}


	private static class Block {

		private final int start;
		private int end;
		private final UnicodeBlock block;
		
		Block(final UnicodeBlock block, final int start) {
			this.block = block;
			this.start = start;
			this.end = start;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}
		
		public void setEnd(final int stop) {
			this.end = stop;
		}

		public UnicodeBlock getBlock() {
			return block;
		}		
	}
}
