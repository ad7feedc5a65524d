/*
 * Holds the settings for saving a picture: the target file, a format that starts as "png", URLs
 * for saving and showing, and a lazily built export module for the current format. showFileChooser
 * asks the user for a file and a format and then builds the module. exportImage builds the module
 * first if it is still missing, then passes the images, the module, the format, this tool and the
 * file path to Export2dImage. createBackgroundImages is a static helper that fills images with one
 * colour. Property-change listeners are kept in a support object that is created on the first
 * registration and uses eventSource as the event source.
 */
package beldetia.marvin.swing;

import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.common.swing.HourglassHandler;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.image.exporter.ImageExport;
import beldetia.marvin.swing.modules.Export2dImage;
import beldetia.marvin.swing.modules.SaveImageFileChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.URL;
import java.util.Arrays;

/**
 * SaveImageTool contains methodes needed to save an image.
 */

public class SaveImageTool {

    /**
     * Fixed at construction; the file chooser uses it as its parent.
     */
    private final Container parentContainer;

    private final HourglassHandler hourglassHandler;

    private File imageFile = null;

    /**
     * Only changes through setFormat or a confirmed file chooser. createExportModule reads it, so
     * a format set after the module exists does not rebuild that module.
     */
    private String imageSaveFormat = "png";

    private URL imageSaveURL = null;

    private URL imageShowURL = null;

    private double relativeMagnification;

    /**
     * Stays null until createExportModule succeeds. It is typed Object, but exportImage casts it
     * to ImageExport.
     */
    private Object exportModule;

    private Color backgroundColor;

    private boolean isTransparent;

    private Dimension imageSize;

    public Object eventSource;

    /**
     * Stays null until the first addPropertyChangeListener call.
     */
    public PropertyChangeSupport changeListeners = null;

    /**
     * Creates a new instance of the class SaveImageTool.
     *
     * @param source             must be a marvinbean
     * @param parent             a AWT <code>Container</code> 
     *                           object containig the marvinbean
     * @param hourglass          handle the hourglass
     */

    public SaveImageTool(Object source, Container parent,
                         HourglassHandler hourglass) {
        super();
        eventSource = source;
        parentContainer = parent;
        hourglassHandler = hourglass;
    }

    public File getImageFile() {
        return imageFile;
    }

    public URL getImageShowURL() {
        return imageShowURL;
    }

    /**
     * If set this URL can be used to show the image by an HTML browser,
     * even in applet environment.
     *
     * @param url  the URL of the saved image file
     *
     * @see #getImageShowURL
     */

    public void setImageShowURL(URL url) {
        imageShowURL = url;
    }

    public URL getImageSaveURL() {
        return imageSaveURL;
    }

    /**
     * If set this URL may be used to save the image to the specified URL.
     *
     * @param url  the URL for which a POST request can save the image
     *
     * @see #getImageSaveURL
     */

    public void setImageSaveURL(URL url) {
        imageSaveURL = url;
    }

    final public String getFormat() {
        return imageSaveFormat;
    }


    final public void setFormat(String format) {
        imageSaveFormat = format;
    }

    final public Container getParentContainer() {
        return parentContainer;
    }

    final public HourglassHandler getHourglassHandler() {
        return hourglassHandler;
    }

    @Deprecated
    final public boolean showFileChooser(String defaultName) {
        // The chooser returns null on cancel; otherwise element 0 is the chosen path and element 1
        // is the chosen format.
        String[] result = new SaveImageFileChooser(getParentContainer(),
                                                   imageSaveFormat, defaultName).show();
        if (result != null) {
            imageFile = new File(result [0]);
            imageSaveFormat = result [1];
            // The module is rebuilt here because the format may have changed in the dialog.
            createExportModule();
            return true;
        }
        return false;
    }

    /**
     * For subclasses usage. Sets the molecule source that is going to be
     * exported to image by the ImageExport module later.
     *
     * @param source the molecule source to export to image
     */

    final public void setMolSourceOnImageExport(String source) {
        // Does nothing while no module exists or when the module is not an ImageExport, so call
        // this after the module has been created.
        if (exportModule instanceof ImageExport) {
            ((ImageExport)exportModule).setMolSource(source);
        }
    }

    final public double getMagnification() {
        return relativeMagnification;
    }

    final public Object getExportModule() {
        return exportModule;
    }

    final public boolean isTransparent() {
        return isTransparent;
    }

    final public Color getBackground() {
        return backgroundColor;
    }

    final public Dimension getImageSize() {
        return imageSize;
    }

    final public void exportImage(Object[] imgs) {
        Export2dImage exporter = new Export2dImage();
        // Creation happens lazily here, so exporting works without the file chooser. If creation
        // fails, a null module is passed on.
        if (exportModule == null) {
            createExportModule();
        }
        // With no file chosen, the path argument is null.
        exporter.doSaveImage(imgs, (ImageExport)exportModule,
                             imageSaveFormat, this, imageFile != null ? imageFile.getPath() : null);
    }

    private void createExportModule() {
        try {
            // On a MolExportException the stack trace is printed and exportModule keeps its
            // previous value, which may be null or a module for an earlier format.
            exportModule = MFileFormatUtil.createExportModule(imageSaveFormat);
        } catch (MolExportException e) { e.printStackTrace(); }
    }

    @Deprecated
    public Object [] createInitialImages(Dimension size, Color background,
                                         double magnification, int nop) {
        // Returns nop ARGB images of the given size; nop 0 gives an empty array.
        Image[] images = new Image[nop];
        for (int i = 0; i < images.length; ++i) {
            images [i] = new java.awt.image.BufferedImage(size.width,
                                                          size.height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            images[i].getGraphics().setColor(background);
            images[i].getGraphics().drawRect(0, 0, size.width, size.height);
        }
        return images;
    }

    public static Image [] createBackgroundImages(Component comp, Dimension size,
                                                 int bgcolor, int nop)
    {
        // Builds one width*height pixel buffer filled with bgcolor, for example 3x2 gives six
        // entries. All nop images share it through a single MemoryImageSource.
        int [] pixels = new int [size.width*size.height];
        Arrays.fill(pixels, bgcolor);
        for (int n = size.width; n < pixels.length; n += size.width)
            System.arraycopy(pixels, 0, pixels, n, size.width);
        // The scan size equals the width, so row r starts at index r*width.
        MemoryImageSource memSource = new MemoryImageSource(size.width, size.height,
                                                            pixels, 0, size.width);

        Image[] imgs = new Image[nop];
        for (int n = 0; n < imgs.length; ++n) {
            // Slots where createEmptyBackground returns null are left null in the result; only
            // non-null images get the colour painted on.
            imgs [n] = beldetia.marvin.paint.internal.util.CreateImage.createEmptyBackground(size, bgcolor);
            if (imgs [n] != null) {
                // A fresh AWT image is made from the shared source for each slot. It is flushed
                // after being drawn so its resources are released.
                Image tmp = comp.createImage(memSource);
                Graphics graphics = imgs [n].getGraphics();
                graphics.drawImage(tmp, 0, 0, null);
                tmp.flush();
            }
        }
        return imgs;
    }

    public final void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeListeners == null) {
            // Created lazily with eventSource, so listeners see the bean given to the constructor
            // as the source, not this tool.
            changeListeners = new PropertyChangeSupport(eventSource);
        }
        changeListeners.addPropertyChangeListener(listener);
    }

    public final void removePropertyChangeListener(PropertyChangeListener
                                                   listener) {
        // Before any listener has been added this does nothing.
        if (changeListeners != null) {
            changeListeners.removePropertyChangeListener(listener);
        }
    }

}
