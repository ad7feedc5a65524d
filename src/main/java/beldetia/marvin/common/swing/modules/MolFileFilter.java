package beldetia.marvin.common.swing.modules;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter of one molecule file format: it accepts directories and the files with
 * one of the format's extensions.
 */
public class MolFileFilter extends FileFilter {

    private final String format;
    private final String description;
    private final List<String> extensions;

    public MolFileFilter(MFileFormat format) {
        this.format = format.getName();
        this.description = format.getDescription();
        this.extensions = format.getExtensionList();
    }

    /**
     * A filter of the named format; an unknown name gives a filter of that name with no
     * extensions.
     */
    public MolFileFilter(String format) {
        MFileFormat mf = MFileFormatUtil.getFormat(format);
        this.format = mf != null ? mf.getName() : format;
        this.description = mf != null ? mf.getDescription() : format;
        this.extensions = mf != null ? mf.getExtensionList() : Collections.<String>emptyList();
    }

    /**
     * @return the name of the format
     */
    public String getFormat() {
        return format;
    }

    /**
     * @return the first extension of the format, or null
     */
    public String getExtension() {
        return extensions.isEmpty() ? null : extensions.get(0);
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
