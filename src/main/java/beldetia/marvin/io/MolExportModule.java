package beldetia.marvin.io;

import beldetia.core.spi.HydrogenizeIface;
import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.util.OptionDescriptor;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Writes structures in one format. {@link #open(String)} parses the options and gives the file
 * header, {@link #convert(Molecule)} gives one record, {@link #close()} the trailer. Results are
 * strings for text formats and byte arrays for binary ones.
 * <p>
 * Options are parsed one at a time by {@link #parseOption(String, int)}; subclasses try the
 * options of this class first and go on with theirs when it consumed nothing. The options of
 * this class are the separators {@code ','} and white space, {@code H} (add explicit hydrogens)
 * and {@code -H} (remove explicit hydrogens).
 */
public abstract class MolExportModule {

    /**
     * Buffer that subclasses build their output in, with the append helpers of this class.
     */
    protected final StringBuffer stringBuffer = new StringBuffer();

    /** Which hydrogens {@code -H} removes: 0x8000, 0x20 and 0x1, as Hydrogenize does by default. */
    private static final int REMOVE_H_FLAGS = 0x8021;

    private String encoding;
    private String format;
    private int optionSign;
    private int hydrogenize;

    /**
     * Converts a molecule to one record of the format.
     *
     * @return a String or a byte array
     */
    public abstract Object convert(Molecule mol) throws MolExportException;

    /**
     * Starts an export: parses the options and returns the file header, or null.
     *
     * @param fmtopts the options, as {@code "fmt:opts"} or just the options
     * @throws MolExportException if an option is not valid
     */
    public Object open(String fmtopts) throws MolExportException {
        stringBuffer.setLength(0);
        hydrogenize = 0;
        String[] fo = MFileFormatUtil.splitFormatAndOptions(fmtopts);
        if (fo[0] != null && MFileFormatUtil.getFormat(fo[0]) != null) {
            format = MFileFormatUtil.getFormat(fo[0]).getName();
        }
        String opts = optionsOf(fmtopts);
        try {
            for (int i = 0; i < opts.length(); ) {
                optionSign = 0;
                int j = parseOption(opts, i);
                if (j <= i) {
                    throw new IllegalArgumentException("Unknown option \"" + opts.substring(i)
                            + "\" in \"" + fmtopts + "\"");
                }
                i = j;
            }
        } catch (IllegalArgumentException e) {
            throw new MolExportException(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Starts an export with display settings to store in the output.
     */
    public Object open(String fmtopts, MPropertyContainer props) throws MolExportException {
        return open(fmtopts);
    }

    /**
     * Ends the export and returns the file trailer, or null.
     */
    public Object close() throws MolExportException {
        return null;
    }

    /**
     * Whether 0D structures are worth cleaning before export, because the format stores
     * coordinates.
     */
    public boolean isCleanable() {
        return true;
    }

    /**
     * Sets the output encoding; null for the default.
     */
    public void setEncoding(String enc) {
        encoding = enc;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * The name of the format written, as given to {@link #open(String)}; null when only options
     * were given. Modules shared by several formats tell them apart by it.
     */
    public String getFormat() {
        return format;
    }

    /**
     * The options part of a format string: what follows the format name and its colon, the
     * whole string when it names no format, and empty for a bare format name.
     */
    private static String optionsOf(String fmtopts) {
        if (fmtopts == null) {
            return "";
        }
        String[] fo = MFileFormatUtil.splitFormatAndOptions(fmtopts);
        if (fo[0] != null && MFileFormatUtil.getFormat(fo[0]) != null) {
            return fo[1] == null ? "" : fo[1];
        }
        return fmtopts;
    }

    /**
     * Parses the option at the given index.
     *
     * @return the index after the option, or the same index when the option is not known here
     * @throws IllegalArgumentException if the option is known but not valid
     */
    protected int parseOption(String opts, int i) throws IllegalArgumentException {
        char c = opts.charAt(i);
        if (c == ',' || Character.isWhitespace(c)) {
            return i + 1;
        }
        int j = parseCharIfOptionSign(opts, i);
        if (j < opts.length() && opts.charAt(j) == 'H') {
            hydrogenize = optionSign < 0 ? -1 : 1;
            return j + 1;
        }
        optionSign = 0;
        return i;
    }

    /**
     * Reads a {@code '+'} or {@code '-'} sign at the index, if there is one, for
     * {@link #getOptionSign()}.
     *
     * @return the index after the sign, or the same index
     */
    protected int parseCharIfOptionSign(String opts, int i) {
        if (i < opts.length()) {
            char c = opts.charAt(i);
            if (c == '+' || c == '-') {
                optionSign = c == '+' ? 1 : -1;
                return i + 1;
            }
        }
        optionSign = 0;
        return i;
    }

    /**
     * The sign read by the last {@link #parseCharIfOptionSign(String, int)}: 1 for {@code '+'},
     * -1 for {@code '-'}, 0 for none.
     */
    protected int getOptionSign() {
        return optionSign;
    }

    /**
     * Applies the options of this class to the molecule before conversion: with {@code H} or
     * {@code -H} a copy gets explicit hydrogens added or removed; otherwise the molecule itself
     * is returned.
     */
    protected Molecule preconvert(Molecule mol) {
        if (hydrogenize == 0) {
            return mol;
        }
        Molecule m = mol.cloneMoleculeWithDocument();
        HydrogenizeIface h = HydrogenizeIface.instanceOrThrow();
        if (hydrogenize > 0) {
            h.addHAtoms(m);
        } else {
            // All atoms, with the flags of Hydrogenize.convertExplicitHToImplicit.
            h.removeHAtoms(m, null, REMOVE_H_FLAGS, true);
        }
        return m;
    }

    /**
     * Appends the string left-aligned in a field of the given width, padded with spaces and cut
     * to the width.
     */
    protected void appendLeft(String s, int width) {
        if (s.length() >= width) {
            stringBuffer.append(s, 0, width);
        } else {
            stringBuffer.append(s);
            appendChars(width - s.length(), ' ');
        }
    }

    /**
     * Appends the string right-aligned in a field of the given width, padded on the left.
     */
    protected void appendRight(String s, int width, char pad) {
        appendChars(width - s.length(), pad);
        stringBuffer.append(s);
    }

    /**
     * Appends the number right-aligned in a field of the given width, padded on the left.
     */
    protected void appendRight(int n, int width, char pad) {
        appendRight(String.valueOf(n), width, pad);
    }

    /**
     * Appends the character n times; nothing when n is not positive.
     */
    protected void appendChars(int n, char c) {
        for (int i = 0; i < n; i++) {
            stringBuffer.append(c);
        }
    }

    /**
     * The options of the format, for help texts.
     *
     * @param fmtname the format name
     */
    public List<OptionDescriptor> getOptionDescriptors(String fmtname) {
        List<OptionDescriptor> l = new ArrayList<>();
        getOptionDescriptors(fmtname, null, l);
        return l;
    }

    /**
     * Adds the descriptors of the options of this class named in optnames (space separated; all
     * when null).
     */
    protected void getOptionDescriptors(String fmtname, String optnames,
                                        List<OptionDescriptor> l) {
        addDescriptor(optnames, "H", "Add explicit hydrogens", l);
        addDescriptor(optnames, "-H", "Remove explicit hydrogens", l);
    }

    /**
     * Adds the descriptors found in the bundle, keyed by option name, for the options named in
     * optnames (space separated; all the bundle's keys when null).
     */
    protected void getOptionDescriptors(ResourceBundle rc, String fmtname, String optnames,
                                        List<OptionDescriptor> l) {
        if (rc == null) {
            return;
        }
        List<String> keys = optnames != null ? List.of(optnames.trim().split("\\s+"))
                : Collections.list(rc.getKeys());
        for (String k : keys) {
            if (rc.containsKey(k)) {
                l.add(new OptionDescriptor(k, rc.getString(k)));
            }
        }
    }

    private static void addDescriptor(String optnames, String name, String desc,
                                      List<OptionDescriptor> l) {
        if (optnames == null || List.of(optnames.trim().split("\\s+")).contains(name)) {
            l.add(new OptionDescriptor(name, desc));
        }
    }
}
