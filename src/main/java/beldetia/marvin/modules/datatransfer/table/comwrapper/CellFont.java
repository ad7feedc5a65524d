/*
 * Defines the font settings a cell exposes, plus two enums that turn AWT font data and integer
 * codes into cell style and alignment values. FontStyle folds a Font's bold and italic bits and an
 * underline flag into one of eight styles. FontAlignment packs a vertical and a horizontal
 * position into one int. Lookups that match nothing fall back to DEFAULT.
 */
package beldetia.marvin.modules.datatransfer.table.comwrapper;

import java.awt.Font;

/**
 * 
 * The interface for font properties which can be modified and set on the cells.
 * 
 */
public interface CellFont {
	
	public enum FontStyle{
		DEFAULT, BOLD, ITALIC, BOLD_ITALIC, UNDERLINE, BOLD_UNDERLINE, ITALIC_UNDERLINE, BOLD_ITALIC_UNDERLINE;
		
		/**
		 * Example: a font styled Font.BOLD|Font.ITALIC with isUnderLined false gives BOLD_ITALIC.
		 */
		public static FontStyle fromJavaFont(Font f,boolean isUnderLined){
			int javaStyle = f.getStyle();
			if ((javaStyle & Font.BOLD) != 0){
				if ((javaStyle & Font.ITALIC) != 0){
					if (isUnderLined){
						return BOLD_ITALIC_UNDERLINE;
					}else{
						return BOLD_ITALIC;
					}
				}else{
					if (isUnderLined){
						return BOLD_UNDERLINE;
					}else{
						return BOLD;
					}
				}
			}else if ((javaStyle & Font.ITALIC) != 0){
				if (isUnderLined){
					return ITALIC_UNDERLINE;
				}else{
					return ITALIC;
				}
			}if (isUnderLined){
				return UNDERLINE;
			}else{
				return DEFAULT;
			}
		}
		
		/**
		 * Ordinals follow declaration order, so 3 gives BOLD_ITALIC, and an out-of-range ordinal
		 * gives DEFAULT.
		 */
		public static FontStyle valueOf(int ordinal){
			for (FontStyle s : values()) {
				if (s.ordinal() == ordinal){
					return s;
				}
			}
			return DEFAULT;
		}
	}
	
	public enum FontAlignment {
		/**
		 * Bits 1, 2 and 4 choose top, middle or bottom, and bits 8, 16 and 32 choose left, center
		 * or right, so MIDDLERIGHT is 2|32 = 34.
		 */
		DEFAULT(0), 
		TOPLEFT(1|8), TOPCENTER(1|16), TOPRIGHT(1|32),
		MIDDLELEFT(2|8), MIDDLECENTER(2|16), MIDDLERIGHT(2|32),
		BOTTOMLEFT(4|8), BOTTOMCENTER(4|16), BOTTOMRIGHT(4|32);
		
		private int value = 0;
		
		FontAlignment(int value){
			this.value = value;
		}
		
		public int getValue(){
			return value;
		}
		
		/**
		 * Matches the combined bit value, not the ordinal, so a lone vertical bit such as 1
		 * returns DEFAULT.
		 */
		public static FontAlignment valueOf(int value){
			for (FontAlignment a : values()) {
				if (a.getValue() == value){
					return a;
				}
			}
			return DEFAULT;
		}
		
	}
	
	
	void setFontFrom(Font f, boolean isUnderLined);
	
	String getFontFamily();
	void setFontFamily(String value);
	
	int getFontSize();
	void setFontSize(int value);
	
	FontStyle getFontStyle();
	void setFontStyle(FontStyle value);
	
	FontAlignment getAlignment();
	void setAlignment(FontAlignment value);
	
}
