/*
 * Base class for image exporters that run on their own thread. init records the save tool, an
 * ImageFileFilter for the format and the target file. saveImage then asks the subclass for a child
 * via createExportImage and starts a thread on it only if isExportPossible agrees. The child
 * constructor copies the tool, filter and canSave from its parent.
 */
package beldetia.marvin.swing.modules;

import beldetia.marvin.swing.ImageFileFilter;
import beldetia.marvin.swing.SaveImageTool;

abstract class ExportImage implements Runnable {
    private beldetia.marvin.swing.SaveImageTool saveImageTool = null;
    private boolean canSave = true;
    protected String imageFile = null;
    private ImageFileFilter fileFilter = null;

    protected ExportImage() {
    }
    
    protected ExportImage(ExportImage parent, String file) {
        this.saveImageTool = parent.saveImageTool;
        this.imageFile = file;
        this.fileFilter = parent.fileFilter;
        this.canSave = parent.canSave;
    }

    public String init(SaveImageTool saveImageTool, String format, String file) {
        this.saveImageTool = saveImageTool;
        this.fileFilter = new ImageFileFilter(format);
        // A null file turns off saving, so saveImage then does nothing.
        this.canSave = file != null;
        this.imageFile = file;
        return file;
    }

    protected boolean canSave() {
        return canSave;
    }

    protected ImageFileFilter getFileFilter() {
        return fileFilter;
    }

    protected SaveImageTool getSaveImageTool() {
        return saveImageTool;
    }
    
    protected abstract ExportImage createExportImage(final String file);
    
    protected abstract boolean isExportPossible();

    /**
     * Must be called after init, because the child copies the tool and filter that init set.
     */
    protected final void saveImage(final String file) {
        if (canSave()) {
            ExportImage exportImage = createExportImage(file);
            if (exportImage.isExportPossible()) {
                new Thread(exportImage).start();
            }
        }
    }

}
