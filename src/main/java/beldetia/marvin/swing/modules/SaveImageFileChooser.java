/*
 * Asks the user for a target file and image format, and returns {path, format} or null. show opens
 * a fresh chooser from makeChooser on each round. An extension that identifies a format decides
 * the format; otherwise the selected filter decides, and its extension is appended. An
 * unrecognised format or a declined overwrite reopens the dialog. MyFileChooser rewrites the
 * selected name's extension whenever the filter changes. The working directory is kept across
 * rounds and, with a MolPanel parent, read from and saved to its user settings.
 */
package beldetia.marvin.swing.modules;

import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ImageFileFilter;

import java.awt.Component;
import java.io.File;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser dialog for selecting multiple file formats.
 * It guesses file format by extension.
 * On file format selection it sets current file name extension.
 */
public class SaveImageFileChooser {

    /**
     * Loaded once for the class; show reads its "title" entry.
     */
    private static final ResourceBundle RESOURCES =
            ResourceBundle.getBundle(SaveImageFileChooser.class.getName());

    private static final boolean EMF_SUPPORTED = true;
    private static final boolean PDF_SUPPORTED = true;

    private boolean batik_lib_present;

    private final Component parentComponent;
    private final String defName;
    /**
     * Preselects the filter in makeChooser, is updated after each accepted choice and is returned
     * as the second element by show.
     */
    private String currentFormat;

    protected String imageFile = null;

    private File cwd = null;

    /**
     * Passed to ImageFileFilter.createAll, formatFromExtension and extensionFromFormat. A format
     * listed here is offered neither as a filter nor as a guessed format.
     */
    private final HashSet<String> disabledFormats;

    private class MyFileChooser extends JFileChooser {

        private static final long serialVersionUID = 1L;

        MyFileChooser() {
            super();
        }

        MyFileChooser(File cwd) {
            super(cwd);
        }

        @Override
        public void setFileFilter(FileFilter ff) {
            File selfile = getSelectedFile();
            super.setFileFilter(ff);
            // Only an ImageFileFilter renames the selection, keeping the directory and swapping
            // the extension through getDefaultName. Other filters leave the name unchanged.
            if (selfile != null &&
                ff != null && ff instanceof ImageFileFilter) {
                String defname = getDefaultName(selfile.getName(), (ImageFileFilter) ff);
                setSelectedFile(new File(selfile.getParent(), defname));
            }
        }
    }

    /**
     * @deprecated Just use SaveImageFileChooser(Component, String, String)
     */
    @Deprecated
    public SaveImageFileChooser(Component parent, String format, String defName, int types) {
        // The types argument is ignored.
        this(parent, format, defName);
    }

    public SaveImageFileChooser(Component parent, String format, String defName) {
        // If reading user.dir is refused, cwd stays null and the chooser opens in its default
        // directory.
        try {
            cwd = new File(System.getProperty("user.dir"));
        } catch (SecurityException e) {}

        if (format == null) {
            currentFormat = "jpeg";
        } else {
            currentFormat = format;
        }

        this.parentComponent = parent;
        this.defName = defName;

        this.disabledFormats = new HashSet<String>();
        // "osraimage" is always excluded from the offered formats.
        this.disabledFormats.add("osraimage");
        
        batik_lib_present = false;
        // Probes for Batik's SVG generator class; when it is not on the class path, svg and svgz
        // are disabled.
        try {
            Class.forName("org.apache.batik.svggen.SVGGraphics2D");
            batik_lib_present = true;
        } catch (ClassNotFoundException e) {}
        if (!batik_lib_present) {
            this.disabledFormats.add("svg");
            this.disabledFormats.add("svgz");
        }
    }

    /**
     * The loop repeats while imgf is non-null, which happens only after a format error or a
     * declined overwrite. A cancel sets imgf to null and ends the loop.
     */
    public String[] show() {
        ImageFileFilter[] filters = ImageFileFilter.createAll(disabledFormats);
        File imgf = null;
        do {
            // Selecting a format will automatically change the current file name extension
            JFileChooser chooser = makeChooser(filters, defName);
            chooser.setDialogTitle(RESOURCES.getString("title"));
            int r = chooser.showSaveDialog(parentComponent);
            if (r != JFileChooser.APPROVE_OPTION) {
                imgf = null;
            } else if ((imgf = chooser.getSelectedFile()) == null) {
                // cancelled
            } else {
                FileFilter ff = chooser.getFileFilter();
                String fmt = (ff instanceof ImageFileFilter) ? ((ImageFileFilter) ff).getFormat() : null;
                setCwd(imgf);
                // guess file format if it is unique determined by the file extension
                // regardless of the file filter
                String imgfname = imgf.getName();
                String ext = imgfname.toLowerCase();
                int opti = ext.lastIndexOf('.');
                // "mol.PNG" gives "png"; a name without a dot gives null.
                ext = opti != -1 ? ext.substring(opti + 1) : null;
                String fmtx = ImageFileFilter.formatFromExtension(ext, disabledFormats);
                if (fmtx != null) {
                    fmt = fmtx;
                    // sync filters to chosen format
                    for (int i = 0; i < filters.length; i++) {
                        if (filters[i].getFormat().equals(fmtx)) {
                            ff = filters[i];
                            break;
                        }
                    }
                }
                // check if file name has an extension matching the selected format
                // if not, add it, JFileChooser does not do it by default
                if (fmt != null && fmtx == null) {
                    // "pic" with a selected image filter becomes "pic." plus that format's
                    // extension. An unrecognised "pic.xyz" also gets the extension appended after
                    // ".xyz".
                    ext = ImageFileFilter.extensionFromFormat(fmt, disabledFormats);
                    imgf = new File(imgf.getParent(), imgfname + '.' + ext);
                }
                // fmt is null when the selected filter is not an ImageFileFilter and the extension
                // names no format. The error is shown and the dialog reopens.
                if (fmt == null) {
                    JOptionPane.showMessageDialog(parentComponent,
                        "File format cannot be recognized", "Cannot guess file format",
                        JOptionPane.ERROR_MESSAGE);
                } else {
                    currentFormat = fmt;
                    // A new file is accepted without asking; an existing one needs a Yes to end
                    // the loop.
                    if (!imgf.exists()) {
                        break;
                    }
                    boolean overwr = showOverwriteDialog(imgf);
                    if (overwr) {
                        break;
                    }
                }
            }
        } while (imgf != null);

        return imgf != null ? new String[] { imgf.getPath(), currentFormat } : null;
    }

    private JFileChooser makeChooser(ImageFileFilter[] filters, String defname) {
        if (parentComponent != null && parentComponent instanceof MolPanel) {
            // With a MolPanel parent, the stored directory replaces the one kept from the last
            // round.
            cwd = ((MolPanel) parentComponent).getSaveCwdFromUserSettings();
        }

        ImageFileFilter ff = null;

        if (currentFormat != null) {
            for (int i = 0; i < filters.length; i++) {
                if (filters[i].getFormat().equals(currentFormat)) {
                    ff = filters[i];
                    break;
                }
            }
        }

        JFileChooser chooser = cwd != null ? new MyFileChooser(cwd) : new MyFileChooser();

        for (int i = 0; i < filters.length; i++) {
            chooser.addChoosableFileFilter(filters[i]);
        }
        // The filter is set before the selection, so the MyFileChooser override has no file to
        // rename yet. The default name is then set explicitly.
        if (ff != null) {
            chooser.setFileFilter(ff);
        }
        if (defname != null && ff != null) {
            // ff is null when currentFormat matches no filter, and no default name is set then.
            final String name = getDefaultName(defname, ff);
            chooser.setSelectedFile(cwd != null ? new File(cwd, name) : new File(name));
        }
        return chooser;
    }

    /**
     * Keeps only the name part of the file portion from MFileFormatUtil.splitFileAndOptions,
     * dropping any directory. A known extension is replaced after the last dot; otherwise the
     * filter's extension is appended, so "mol" becomes "mol." plus that extension.
     */
    public String getDefaultName(final String fileName, final ImageFileFilter ff) {
        String[] fopts = MFileFormatUtil.splitFileAndOptions(fileName);
        String s = new File(fopts[0]).getName();
        final String ext0 = MFileFormatUtil.getKnownExtension(s);
        final String ext = ff.getExtension();
        if (ext0 != null) {
            int opti = s.lastIndexOf('.');
            s = s.substring(0, opti + 1) + ext;
        } else {
            s = s + "." + ext;
        }
        return s;
    }

    private static boolean showOverwriteDialog(File f) {
        Object[] opts = new String[2];
        opts[0] = "Yes";
        opts[1] = "No";
        int r = JOptionPane.showOptionDialog(null, "File " + f.getName() + " exists. Overwrite?",
                "File exists", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null,  // icon
                opts, opts[0]);
        // Only Yes returns true; No or closing the dialog reopens the chooser.
        return r == 0;
    }

    /**
     * A directory becomes cwd itself and a file gives its parent. A MolPanel parent receives the
     * chosen file itself, not the derived directory.
     */
    private void setCwd(File f) {
        if (f != null) {
            if (f.isDirectory()) {
                cwd = f;
            } else {
                String s = f.getParent();
                if (s != null) {
                    cwd = new File(s);
                }
            }
            if (parentComponent instanceof MolPanel) {
                ((MolPanel) parentComponent).setSaveCwdToUserSettings(f);
            }
        }
    }

}
