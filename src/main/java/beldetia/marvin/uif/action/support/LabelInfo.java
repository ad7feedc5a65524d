package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionProperties;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * A helper class that encapsulates the name and mnemonic of an action.
 *
 * <p>A name usually represents a label for a graphical widget. A label consists of
 * a sequence of characters and the index of a character that serves as
 * the mnemonic of the label. The mnemonic is used to select the widget associated
 * with the label in conjunction with a modifier key.
 *
 * <p>A label might be encoded as a string with an embedded annotation; that is,
 * a string may include an ampersand to denote a mnemonic. For instance,
 * <code>"&Copy"</code> means that <code>"C"</code> is the mnemonic of the label.
 */
public class LabelInfo {
    /** The mnemonic prefix designator. */
    public static final char MNEMONIC_CHAR = '&';

    /** An invalid mnemonic value. */
    public static final int NO_MNEMONIC = 0;

    /**
     * Null when the label has no text.
     */
    private final String name;
    /**
     * NO_MNEMONIC (0) when there is no mnemonic.
     */
    private final int mnemonic;
    /**
     * Index into the name, or -1 when no character is marked.
     */
    private final int mnemonicIndex;

    public LabelInfo() {
        this(null);
    }

    public LabelInfo(String name) {
        this(name, NO_MNEMONIC);
    }

    /**
     * Creates a new label with the specified name and mnemonic.
     *
     * <p>Finds a valid mnemonic index if possible.
     *
     * @param name the name of the label.
     * @param mnemonic the mnemonic character or {@code NO_MNEMONIC}.
     */
    public LabelInfo(String name, Integer mnemonic) {
        // A null mnemonic becomes NO_MNEMONIC, which makes the derived index -1.
        this(name, mnemonic != null ? mnemonic : NO_MNEMONIC);
    }

    /**
     * Creates a new label with the specified name and mnemonic.
     *
     * <p>Finds a valid mnemonic index if possible.
     *
     * @param name the name of the label.
     * @param mnemonic the mnemonic character or {@code NO_MNEMONIC}.
     */
    public LabelInfo(String name, int mnemonic) {
        // The index is found by searching the name for the mnemonic character.
        this(name, mnemonic, findMnemonicIndex(name, mnemonic));
    }

    /**
     * Creates a new label with the specified name, mnemonic and mnemonic index.
     *
     * @param name the name of the label.
     * @param mnemonic the mnemonic character or {@code NO_MNEMONIC}.
     * @param mnemonicIndex the index of the character to use as a mnemonic
     *  or -1 if there is no valid mnemonic.
     */
    public LabelInfo(String name, Integer mnemonic, Integer mnemonicIndex) {
        // A null index becomes -1. It is not searched for, unlike the two-argument constructor.
        this(name,
             mnemonic != null ? mnemonic : NO_MNEMONIC,
             mnemonicIndex != null ? mnemonicIndex : -1);
    }

    /**
     * Creates a new label with the specified name, mnemonic and mnemonic index.
     *
     * @param name the name of the label.
     * @param mnemonic the mnemonic character or {@code NO_MNEMONIC}.
     * @param mnemonicIndex the index of the character to use as a mnemonic
     *  or -1 if there is no valid mnemonic.
     */
    public LabelInfo(String name, int mnemonic, int mnemonicIndex) {
        this.name = name;
        this.mnemonic = mnemonic;
        this.mnemonicIndex = mnemonicIndex;
    }

    /**
     * Reads a label from the name and mnemonic values of an action.
     */
    public static LabelInfo parse(Action action) {
        // Absent values become a null name, NO_MNEMONIC and -1. A value of another type throws
        // ClassCastException.
        return new LabelInfo(
                (String)action.getValue(Action.NAME),
                (Integer)action.getValue(Action.MNEMONIC_KEY),
                (Integer)action.getValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY));
    }

    /**
     * Parses a label from an encoded string.
     */
    public static LabelInfo parse(String encodedName) {
        if (encodedName == null) {
            return new LabelInfo(null);
        }
        // Finds the first '&' that is not part of an escaped "&&" pair.
        int mnemonicIndex = getMnemonicIndex(encodedName);
        if (mnemonicIndex == -1) {
            // Without a marker, only "&&" pairs are unescaped. A lone trailing '&' stays as it is.
            return new LabelInfo(decode(encodedName));
        }
        // Get the mnemonic character.
        int mnemonic = Character.toUpperCase(encodedName.charAt(mnemonicIndex + 1));

        // Decode the string components.
        String prefix = decode(encodedName.substring(0, mnemonicIndex));
        // The suffix starts at the mnemonic character itself, so the length of the decoded prefix
        // is its index in the decoded name. For example, "Cut && &Paste" gives "Cut & Paste" with
        // index 6 and mnemonic 'P'.
        String suffix = decode(encodedName.substring(mnemonicIndex + 1));

        return new LabelInfo(prefix + suffix, mnemonic, prefix.length());
    }

    public static void configure(Action action, String name) {
        // A null name puts a null NAME, mnemonic 0 and index -1 into the action.
        parse(name).configure(action);
    }

    /**
     * Decodes an encoded string.
     */
    private static String decode(String name) {
        // Return the string if it does not have an '&'.
        if (name.indexOf(MNEMONIC_CHAR) == -1) {
            // Neither "&&" nor "&" has a special meaning to replaceAll, as a regex or as a
            // replacement, so the replacement is literal.
            return name;
        }
        // There is an '&' in the string, so replace the "&&" with '&'.
        return name.replaceAll(
                new String(new char[] { MNEMONIC_CHAR, MNEMONIC_CHAR }),
                Character.toString(MNEMONIC_CHAR));
    }

    private static String encode(String name) {
        // Return the string if it does not have '&' character.
        if (name.indexOf(MNEMONIC_CHAR) == -1) {
            return name;
        }
        // There is an '&' in the string, so replace the '&' with "&&".
        return name.replaceAll(
                Character.toString(MNEMONIC_CHAR),
                new String(new char[] { MNEMONIC_CHAR, MNEMONIC_CHAR }));
    }

    /**
     * Returns the index of the first single '&' that has a following character. A lone '&' at the
     * end is never a marker.
     */
    private static int getMnemonicIndex(final String encodedName) {
        if (encodedName == null) {
            return -1;
        }
        for (int i = encodedName.indexOf(MNEMONIC_CHAR); i != -1; i = encodedName.indexOf(MNEMONIC_CHAR, i + 1)) {
            if (i + 1 < encodedName.length()) {
                if (encodedName.charAt(i + 1) != MNEMONIC_CHAR) {
                    return i;
                } else {
                    // Together with the i + 1 in the loop update, this skips both characters of an
                    // "&&" pair. For example, "a&&b" yields -1.
                    ++i;
                }
            }
        }
        return -1;
    }

    /**
     * Call this method to find the index of the mnemonic within the specified
     * string.
     *
     * @param str the string in which the mnemonic is located
     * @param mnemonic the mnemonic
     * @return index of the mnemonic, -1 if no mnemonic is found
     */
    private static int findMnemonicIndex(String str, int mnemonic) {
        // Returns the earliest match in either case. For example, "Save As" with 'A' gives 1, not
        // 5.
        if (str == null || mnemonic == LabelInfo.NO_MNEMONIC) {
            return -1;
        }
        char uc = Character.toUpperCase((char)mnemonic);
        char lc = Character.toLowerCase((char)mnemonic);

        int uci = str.indexOf(uc);
        int lci = str.indexOf(lc);

        if (uci == -1) {
            return lci;
        } else if (lci == -1) {
            return uci;
        } else {
            return (lci < uci) ? lci : uci;
        }
    }

    /**
     * Inverse of parse(String). The name must be at least mnemonicIndex characters long, or
     * substring throws. For example, "Cut & Paste" with index 6 gives "Cut && &Paste".
     */
    public String getEncodedString() {
        if (mnemonicIndex == -1 || name == null) {
            return name;
        }
        return encode(name.substring(0, mnemonicIndex)) + MNEMONIC_CHAR + encode(name.substring(mnemonicIndex));
    }

    public String getName() {
        return name;
    }

    public int getMnemonic() {
        return mnemonic;
    }

    public int getMnemonicIndex() {
        return mnemonicIndex;
    }

    public void configure(Action action) {
        action.putValue(Action.NAME, name);
        // When there is no mnemonic, 0 and -1 are still stored as values. They do not remove the
        // keys.
        action.putValue(Action.MNEMONIC_KEY, mnemonic);
        action.putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, mnemonicIndex);
    }

    public void configure(JMenuItem menu) {
        menu.setText(name);
        menu.setMnemonic(mnemonic);
        menu.setDisplayedMnemonicIndex(mnemonicIndex);
    }

    public void configure(JLabel label) {
        label.setText(name);
        label.setDisplayedMnemonic(mnemonic);
        label.setDisplayedMnemonicIndex(mnemonicIndex);
    }

    /**
     * With a null name, the mnemonic and index are stored as null rather than as 0 and -1.
     */
    public void configure(ActionProperties properties) {
        properties.setName(name);

        if (name != null) {
            properties.setMnemonicKey(mnemonic);
            properties.setDisplayedMnemonicIndex(mnemonicIndex);
        } else {
            properties.setMnemonicKey(null);
            properties.setDisplayedMnemonicIndex(null);
        }
    }
}
