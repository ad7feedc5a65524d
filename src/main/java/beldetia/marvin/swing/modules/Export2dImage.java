/*
 * Exports one or more images to files in a chosen format on a background thread. doSaveImage
 * stores the images and the export module, lets the module adjust the format, and calls
 * ExportImage.init. It then calls saveImage, which builds a child through createExportImage. The
 * child copies the images and module and, for several images, asks the user to confirm the
 * numbered file names. A refusal sets fileChooserNeededAgain, isExportPossible then returns false,
 * and no thread starts. Otherwise run exports each image through exportModule and writes the bytes
 * to a name from getAnimFile.
 */
package beldetia.marvin.swing.modules;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.io.image.exporter.ImageExport;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.marvin.swing.SaveImageTool;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class Export2dImage extends ExportImage {
    /**
     * Results of showOverwriteDialog; the export loop passes SAVE_CANCEL as the code for a
     * refusal.
     */
    private static final int SAVE_OVERWRITE = 0;
    private static final int SAVE_OVERWRITE_ALL = 1;
    private static final int SAVE_CANCEL = 3;
    
    /**
     * Set by doSaveImage on the parent and shared by reference with the child, whose thread
     * exports the same array.
     */
    private Object[] images = null;
    private ImageExport exportModule;
    /**
     * Once the user picks "All", no later file in this run is asked about.
     */
    private boolean overwriteAll = false;
    /**
     * Set by the child constructor when the multi-file confirmation is not answered Yes, so
     * isExportPossible stops the thread from starting.
     */
    private boolean fileChooserNeededAgain = false;

    public Export2dImage() {
    }
    
    /**
     * Runs on the caller's thread and may show a modal dialog. For "pic.png" with 3 images, it
     * lists pic0.png, pic1.png and pic2.png. With 12 images it lists pic00.png, "...", pic11.png.
     */
    private Export2dImage(Export2dImage parent, String imgf) {
        super(parent, imgf);
        this.images = parent.images;
        this.exportModule = parent.exportModule;
        if (images.length > 1) {
            StringBuilder sbuf = new StringBuilder("You are saving an animation into multiple image files:\n");
            sbuf.append(new File(getAnimFile(imgf, 0, images.length)).getName());
            sbuf.append("\n");
            if (images.length == 3) {
                sbuf.append(new File(getAnimFile(imgf, 1, images.length)).getName());
                sbuf.append("\n");
            } else if (images.length > 3) {
                sbuf.append("...\n");
            }
            sbuf.append(new File(getAnimFile(imgf, images.length - 1, images.length)).getName());
            sbuf.append("\n\nDo you want to continue?");
            SaveImageTool sit = getSaveImageTool();
            int res = JOptionPane.showConfirmDialog(sit.getParentContainer(), sbuf.toString(),
                "Save multiple image files?", JOptionPane.YES_NO_OPTION);
            // Any answer other than Yes, including closing the dialog, marks this child as not to
            // be run.
            if (res != JOptionPane.YES_OPTION) {
                fileChooserNeededAgain = true;
            }
        }
    }

    /**
     * init returns imageFile unchanged. A null imageFile makes canSave false, and saveImage then
     * does nothing.
     */
    public void doSaveImage(Object[] images, ImageExport exportModule, String format, SaveImageTool saveImageTool, String imageFile) {
        this.images = images;
        this.exportModule = exportModule;
        final String fmt = exportModule.modifyFormat(format);
        final String file = init(saveImageTool, fmt, imageFile);
        saveImage(file);
    }

    @Override
    public void run() {
        // The boolean result of saveImage is ignored. Errors have already been shown to the user
        // as dialogs.
        if (images != null) {
            saveImage(images, imageFile);
        }
    }

    /**
     * Returns null when the first element is not an Image, so doExportImage and the cancel check
     * must accept null. The label reads like "Creating 640x480 PNG" and always describes
     * images[0].
     */
    public MProgressMonitor createMProgressMonitor() {
        MProgressMonitor progressMonitor = null;
        if (images[0] instanceof Image) {

            final Image img = (Image) images[0];

            final StringBuilder sb = new StringBuilder();
            sb.append("Creating ");
            sb.append(img.getWidth(null));
            sb.append('x');
            sb.append(img.getHeight(null));
            sb.append(" ");
            sb.append(getFileFilter().getFormat().toUpperCase());

            SaveImageTool sit = getSaveImageTool();
            progressMonitor = new MDialogProgressMonitor(sit.getParentContainer(), sb.toString());
        }
        return progressMonitor;
    }

    /**
     * Inserts a zero-padded index before the extension. The extension is the text after the last
     * dot, and only if it is all ASCII letters and digits. Otherwise the index goes at the end:
     * "dir.v2/out" with 3 images gives "dir.v2/out0".
     */
    private String getAnimFile(String path, int i, int count) {
        if(count == 1) {
            return path;
        }
        int dot = path.lastIndexOf('.');
        int index = dot;
        for(int j = dot + 1; j < path.length(); j++) {
            char c = path.charAt(j);
            if((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')) {
                // not extension
                index = path.length();
                break;
            }
        }
        // A path without a dot and without any non-alphanumeric character leaves index at -1, so
        // the number goes at the end.
        if(index < 0) {
            index = path.length();
        }
        // The width is the number of digits in the last index: 100 images give count-1 = 99, so
        // the names run from 00 to 99.
        String number = "000000000" + i;
        int numberLength = String.valueOf(count - 1).length();
        number = number.substring(number.length() - numberLength);
        String s = path.substring(0, index);
        if(s.length() > 0) {
            char c = s.charAt(s.length() - 1);
            // "img2.png" with 12 images gives "img2-00.png", which keeps the index apart from the
            // trailing digit.
            if(c >= '0' && c <= '9') {
                s = s + "-";    // separate with an extra dash
            }
        }
        return s + number + path.substring(index);
    }
    
    /**
     * Returns true when every file was written. After a refusal at the overwrite prompt, it
     * returns true only if earlier files had already been written.
     */
    private boolean saveImage(Object[] imgs, final String fpath) {
        final String format = getFileFilter().getFormat();
        String fp = fpath;
        SaveImageTool sit = getSaveImageTool();
        try {
            ProgressMonitor pm = null;
            if (imgs.length > 1) {
                pm = new ProgressMonitor(sit.getParentContainer(),
                    "Creating " + format.toUpperCase() + " files for " + imgs.length + " images",
                    null, 0, imgs.length);
            }
            for (int i = 0; i < imgs.length; i++) {
                fp = getAnimFile(fpath, i, imgs.length);
                File f = new File(fp);
                // A single file is not checked here, because the chooser already asked about
                // overwriting it.
                if (imgs.length > 1 && canSave() && f.exists() && !overwriteAll) {
                    // The multipleImages argument is always true at this point, so the
                    // Yes/All/Cancel variant is shown.
                    int r = showOverwriteDialog(f, imgs.length > 1, "Cancel", SAVE_CANCEL);
                    if (r == SAVE_OVERWRITE_ALL) {
                        overwriteAll = true;
                    } else if (r != SAVE_OVERWRITE) {
                        // A refusal is only possible when there are several images, so pm exists
                        // then.
                        if (pm == null) {
                            throw new IllegalStateException("Progress monitor is not initilaised");
                        }
                        pm.setProgress(imgs.length);
                        // pm is set to its maximum first, so the progress dialog closes before
                        // returning.
                        return i > 0;
                    }
                }
                if (pm != null) {
                    pm.setProgress(i);
                }

                byte[] ret = null;
                StringBuilder sbuf = null;
                // A new dialog monitor is created for each image, always sized from images[0].
                final MProgressMonitor mpm = createMProgressMonitor();
                try {
                    ret = exportModule.doExportImage(imgs[i], mpm);
                } catch (IOException ex) {
                    sbuf = new StringBuilder("Cannot export image in ");
                    sbuf.append(format);
                    sbuf.append(" format:\n");
                    sbuf.append(ex);
                    JOptionPane.showMessageDialog(sit.getParentContainer(),
                            sbuf.toString(), format + " export error", JOptionPane.ERROR_MESSAGE);
                }
                // Cancelling either monitor stops the run and returns false, even when earlier
                // files already exist on disk.
                if ((pm != null && pm.isCanceled()) || (mpm != null && mpm.isCanceled())) {
                    return false;
                } else if (ret != null && canSave()) {
                    // The stream is closed by try-with-resources. A write failure goes to the
                    // outer catch, which reports fp, the path of the current image.
                    try (OutputStream os = new FileOutputStream(f)) {
                        os.write(ret);
                    }
                }
            }
            if (pm != null) {
                pm.setProgress(imgs.length);
            }
            return true;

        } catch (IOException ex) {
            JOptionPane.showMessageDialog(sit.getParentContainer(),
                "Cannot write file " + fp, "Write error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Button index 0 means overwrite. With several images, 1 means all. Any other index, including
     * -1 for a closed dialog, returns noOpt.
     */
    private static int showOverwriteDialog(File f, boolean multipleImages, String noOptStr, int noOpt) {
        Object[] opts = new String[multipleImages ? 3 : 2];
        opts[0] = "Yes";
        if (multipleImages) {
            opts[1] = "All";
            opts[2] = noOptStr;
        } else {
            opts[1] = noOptStr;
        }
        int r = JOptionPane.showOptionDialog(null, "File " + f.getName() + " exists. Overwrite?",
                "File exists", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null,  // icon
                opts, opts[0]);
        if (r == 0) {
            return SAVE_OVERWRITE;
        } else if (!multipleImages) {
            return noOpt;
        }
        return r == 1 ? SAVE_OVERWRITE_ALL : noOpt;
    }

    @Override
    protected ExportImage createExportImage(String file) {
        // The child gets the file chosen by the user. Its constructor may already have asked the
        // user to confirm, which is why isExportPossible is checked afterwards.
        return new Export2dImage(this, file);
    }

    @Override
    protected boolean isExportPossible() {
        // Stays true for a single image, because the child constructor asks only when there are
        // several.
        return !fileChooserNeededAgain;
    }
}
