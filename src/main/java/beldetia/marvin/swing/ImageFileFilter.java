package beldetia.marvin.swing;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 *  FileFilter for image files based on image format name or file extension.
 *
 */

public class ImageFileFilter extends FileFilter {
	public static final int T_BITMAP = 1;
	public static final int T_VECTOR = 2;
	public static final int T_ALL = T_BITMAP | T_VECTOR;

	private static final String[] FORMATS;
	private static final String[] FORMAT_DESC;
	private static final String[][] FORMAT_EXTS;

	private String[] exts;
	private String desc;
	private final String format;


	static { // initialize list of image formats
		// Looks up every format whose flags fall in the given range and caches name, description
		// and extensions in parallel arrays, so index i refers to the same format in all three.
		MFileFormat[] formats = MFileFormatUtil.findFormats(null, 512L, 528L);
		int n = formats.length;
		FORMATS = new String[n];
		FORMAT_DESC = new String[n];
		FORMAT_EXTS = new String[n][];
		for (int i = 0; i < n; i++) {
			FORMATS[i] = formats[i].getName();
			FORMAT_DESC[i] = formats[i].getDescription();
			FORMAT_EXTS[i] = formats[i].getExtensionList().toArray(String[]::new);
		}
	}

	/**
	 *  Creates FileFilter for the given image format
	 *
	 *@param  format  name of the file format
	 */
	public ImageFileFilter(String format) {
		this.format = format;
		exts = null;
		desc = null;
		// Lookup is exact and case sensitive; an unknown name leaves exts and desc null, so
		// accept() then takes only directories and getDescription() returns null.
		for (int i = 0; i < FORMATS.length; i++) {
			if (format.equals(FORMATS[i])) {
				desc = FORMAT_DESC[i];
				exts = FORMAT_EXTS[i];
				break;
			}
		}
		// Builds a description like "Portable Network Graphics (*.png)"; with extensions png and
		// PNG it would read "... (*.png *.PNG)".
		if (exts != null && desc != null) {
			StringBuilder sbuf = new StringBuilder(desc);
			sbuf.append(" (");
			for (int i = 0; i < exts.length; i++) {
				sbuf.append("*.");
				sbuf.append(exts[i]);
				if (i < exts.length - 1) {
					sbuf.append(' ');
				}
			}
			sbuf.append(')');
			desc = sbuf.toString();
		}
	}

	public boolean accept(File f) {
		if (f != null) {
			if (f.isDirectory()) {
				return true;
			}
			// The file name is lowercased but the extension is not, so only lowercase extensions
			// can match. The match is a plain suffix test without a dot, so "xpng" matches "png".
			String s = f.getName().toLowerCase();
			if (exts != null) {
				for (int i = 0; i < exts.length; i++) {
					final String ext = exts[i];
					// An extension of "*" accepts every file.
					if (s.endsWith(ext) || ext.equals("*")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public String getDescription() {
		return desc;
	}

	public String getFormat() {
		return format;
	}

	public String getExtension() {
		if (exts != null) {
			// Assumes the matched format has at least one extension; an empty list throws here.
			return exts[0];
		}
		return "";
	}

	/**
	 * 
	 * 
	 * @return An array containing all the ImageFileFilters for types supported by the system.
	 */
	public static ImageFileFilter[] createAll(Set<String> disabledFormats) {
		ArrayList<ImageFileFilter> v = new ArrayList<ImageFileFilter>();
		for (int i = 0; i < FORMATS.length; i++) {
			final String fmt = FORMATS[i];
			// Formats named in disabledFormats are left out; the set must not be null.
			if (!disabledFormats.contains(fmt)) {
				v.add(new ImageFileFilter(fmt));
			}
		}
		ImageFileFilter[] ff = new ImageFileFilter[v.size()];
		v.toArray(ff);
		return ff;
	}


	/**
	 *  Returns one of the file extensions (in lowercase letters) of the given
	 *  image format.
	 *
	 *@param  fmt  name of the image format
	 *@return      file extension (lowercase)
	 */
	public static String extensionFromFormat(String fmt, Set<String> disabledFormats) {
		for (int i = 0; i < FORMATS.length; i++) {
			if (FORMATS[i].equals(fmt) && !disabledFormats.contains(FORMATS[i])) {
				// Returns the first listed extension, or null for an unknown or disabled format.
				return FORMAT_EXTS[i][0];
			}
		}
		return null;
	}


	/**
	 *  Returns one of the image formats with the given file extension.
	 *
	 *@param  extension  the extension looked for (without the "."). The match is case insensitive.
	 *@return            one compatible image format, or null
	 */
	public static String formatFromExtension(String extension, Set<String> disabledFormats) {
		if (extension == null) {
			return null;
		}
		// Lowercased input is compared against the stored extensions as they are, so the match is
		// case insensitive only for lowercase stored extensions. When several formats share an
		// extension, the first enabled one wins.
		String ext = extension.toLowerCase();
		for (int i = 0; i < FORMATS.length; i++) {
			for (int j = 0; j < FORMAT_EXTS[i].length; j++) {
				if (FORMAT_EXTS[i][j].equals(ext) && !disabledFormats.contains(FORMATS[i])) {
					return FORMATS[i];
				}
			}
		}
		return null;
	}
}
