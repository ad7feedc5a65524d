/*
 * Maps Character.UnicodeBlock constants to readable names with spaces and mixed case. A static
 * initializer resolves each string in NAMES through Character.UnicodeBlock.forName and stores the
 * block-to-string pair in NAME_MAP. lookupName then reads that map, falling back to the block's
 * own toString when a block has no entry. Only class initialization writes to the map; afterwards
 * callers just read it through the static lookup.
 */
package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the Unicode block names for each UnicodeBlock value.
 */
final class UnicodeBlockNames {
    
    /**
     * This field and NAMES must both stay above the static block below. Java runs static
     * initializers in textual order, so a field declared after the block would still be unassigned
     * when the loop runs.
     */
    private static final Map<Character.UnicodeBlock, String> NAME_MAP = new HashMap<>();
    /**
     * Each entry is a name that Character.UnicodeBlock.forName accepts, and it is also the exact
     * text lookupName returns, so spelling and casing here are what the user sees. Order has no
     * effect, except that if two entries resolved to the same block, the later one would overwrite
     * the earlier in NAME_MAP.
     */
    private static final String[] NAMES = {
            "Variation Selectors Supplement",
            "Coptic",
            "Ancient Greek Musical Notation",
            "High Private Use Surrogates",
            "High Surrogates",
            "Old Italic",
            "Mathematical Alphanumeric Symbols",
            "Unified Canadian Aboriginal Syllabics Extended",
            "Greek and Coptic",
            "Glagolitic",
            "CJK Compatibility Ideographs Supplement",
            "Arabic Presentation Forms-A",
            "Samaritan",
            "Transport And Map Symbols",
            "Yi Radicals",
            "New Tai Lue",
            "Cyrillic",
            "Syloti Nagri",
            "Mathematical Operators",
            "Kanbun",
            "Cherokee",
            "Miscellaneous Symbols and Arrows",
            "Runic",
            "Tamil",
            "Lisu",
            "Enclosed Ideographic Supplement",
            "Lao",
            "Thai",
            "Vedic Extensions",
            "Ethiopic",
            "Bopomofo Extended",
            "CJK Compatibility Forms",
            "Playing Cards",
            "Variation Selectors",
            "Latin Extended-B",
            "Hiragana",
            "Hanunoo",
            "Syriac",
            "Georgian",
            "Cyrillic Extended-B",
            "Combining Diacritical Marks Supplement",
            "Latin Extended-D",
            "Old South Arabian",
            "Alphabetic Presentation Forms",
            "NKo",
            "CJK Strokes",
            "CJK Compatibility",
            "Oriya",
            "Alchemical Symbols",
            "Tai Tham",
            "Ugaritic",
            "Carian",
            "Arabic Presentation Forms-B",
            "Phaistos Disc",
            "Ethiopic Extended-A",
            "Bengali",
            "Block Elements",
            "Byzantine Musical Symbols",
            "Meetei Mayek",
            "Shavian",
            "Myanmar",
            "Modifier Tone Letters",
            "Superscripts and Subscripts",
            "Khmer Symbols",
            "Latin Extended Additional",
            "Gothic",
            "Miscellaneous Symbols",
            "Spacing Modifier Letters",
            "Phoenician",
            "Tai Viet",
            "Miscellaneous Mathematical Symbols-A",
            "Mandaic",
            "Supplementary Private Use Area-A",
            "Inscriptional Parthian",
            "Rumi Numeral Symbols",
            "Deseret",
            "Arabic Supplement",
            "Imperial Aramaic",
            "Yi Syllables",
            "Devanagari",
            "Myanmar Extended-A",
            "Egyptian Hieroglyphs",
            "Hebrew",
            "Ethiopic Extended",
            "Counting Rod Numerals",
            "Low Surrogates",
            "Supplementary Private Use Area-B",
            "Tifinagh",
            "Control Pictures",
            "Domino Tiles",
            "Kayah Li",
            "Miscellaneous Technical",
            "Tagbanwa",
            "Kaithi",
            "Cham",
            "Kannada",
            "Emoticons",
            "Kangxi Radicals",
            "Khmer",
            "CJK Unified Ideographs",
            "Osmanya",
            "Specials",
            "Hangul Syllables",
            "Latin-1 Supplement",
            "Batak",
            "Lydian",
            "Basic Latin",
            "Inscriptional Pahlavi",
            "Common Indic Number Forms",
            "Tagalog",
            "Currency Symbols",
            "Telugu",
            "Number Forms",
            "Geometric Shapes",
            "Old Persian",
            "Yijing Hexagram Symbols",
            "Armenian",
            "Ideographic Description Characters",
            "Saurashtra",
            "Musical Symbols",
            "Cyrillic Supplement",
            "Phonetic Extensions Supplement",
            "Kharoshthi",
            "Linear B Syllabary",
            "Cyrillic Extended-A",
            "Greek Extended",
            "General Punctuation",
            "IPA Extensions",
            "Optical Character Recognition",
            "Phonetic Extensions",
            "Hangul Compatibility Jamo",
            "Box Drawing",
            "Enclosed Alphanumerics",
            "CJK Radicals Supplement",
            "Arrows",
            "Dingbats",
            "Supplemental Punctuation",
            "Bamum Supplement",
            "Mongolian",
            "Thaana",
            "Buginese",
            "Mahjong Tiles",
            "Limbu",
            "Bopomofo",
            "Devanagari Extended",
            "Ancient Symbols",
            "Arabic",
            "Brahmi",
            "Old Turkic",
            "Katakana Phonetic Extensions",
            "Small Form Variants",
            "Sinhala",
            "CJK Unified Ideographs Extension A",
            "Ancient Greek Numbers",
            "Ogham",
            "Linear B Ideograms",
            "Lepcha",
            "Tai Le",
            "Miscellaneous Symbols And Pictographs",
            "Halfwidth and Fullwidth Forms",
            "Hangul Jamo Extended-B",
            "Katakana",
            "Supplemental Mathematical Operators",
            "Latin Extended-A",
            "Rejang",
            "Bamum",
            "Hangul Jamo Extended-A",
            "Tibetan",
            "Gujarati",
            "Enclosed Alphanumeric Supplement",
            "Phags-pa",
            "Gurmukhi",
            "Combining Half Marks",
            "Malayalam",
            "Buhid",
            "Ethiopic Supplement",
            "Cuneiform",
            "Supplemental Arrows-A",
            "Tai Xuan Jing Symbols",
            "Tags",
            "Javanese",
            "CJK Symbols and Punctuation",
            "Vai",
            "Miscellaneous Mathematical Symbols-B",
            "Supplemental Arrows-B",
            "Enclosed CJK Letters and Months",
            "Georgian Supplement",
            "Avestan",
            "CJK Compatibility Ideographs",
            "CJK Unified Ideographs Extension C",
            "Combining Diacritical Marks for Symbols",
            "Combining Diacritical Marks",
            "Aegean Numbers",
            "Balinese",
            "Braille Patterns",
            "Ol Chiki",
            "Letterlike Symbols",
            "Private Use Area",
            "Sundanese",
            "Unified Canadian Aboriginal Syllabics",
            "Cuneiform Numbers and Punctuation",
            "Hangul Jamo",
            "Vertical Forms",
            "Cypriot Syllabary",
            "Lycian",
            "Latin Extended-C",
            "CJK Unified Ideographs Extension D",
            "CJK Unified Ideographs Extension B",
            "Kana Supplement"
    };
    
    static {
        // Each block is looked up by name at run time. A name unknown to the running JDK therefore
        // only drops that one entry, while the class still loads and the remaining names are
        // mapped.
        for (String name : NAMES) {
            try {
                // forName throws IllegalArgumentException for an unrecognized name, and the catch
                // below discards it. For example, "Basic Latin" resolves to
                // Character.UnicodeBlock.BASIC_LATIN.
                Character.UnicodeBlock block = Character.UnicodeBlock.forName(name);
                // The key is the resolved block and the value is the string from NAMES, so the
                // display text keeps the spelling used in the array rather than any form derived
                // from the block.
                NAME_MAP.put(block, name);
            } catch (IllegalArgumentException e) {
                // block name not known to the running JDK, skip it
            }
        }
    }
    
    /**
     * Returns the readable name for a block; for example, BASIC_LATIN gives "Basic Latin". A block
     * that has no entry falls back to block.toString(), which is the constant-style identifier.
     * This covers blocks NAMES does not list and names the running JDK failed to resolve.
     */
    public static String lookupName(Character.UnicodeBlock block) {
        // A null argument returns null rather than a fallback string. Character.UnicodeBlock.of
        // yields null for characters in no block, so callers passing its result straight through
        // get null back.
        if (block == null) {
            return null;
        }
        return NAME_MAP.containsKey(block) ? NAME_MAP.get(block) : block.toString();
    }
    
    /**
     * Together with the final class, the private constructor keeps this a holder of static members
     * that is never instantiated.
     */
    private UnicodeBlockNames() {
    }
}
