/*
 * Prints a ViewPanel's content to a physical printer through the java.awt.print API. Callers
 * supply the panel (the constructor does this through setContent), then call initSettings to fix
 * the print mode and page format, then doPrint, which shows the print dialog. In multi-page mode
 * the panel is first saved in the background by a TableSerializer, and printing starts only when
 * its fileSaveEnd event arrives; the other modes print at once. Both paths end in performPrint,
 * which takes a PrintProvider from PrintFactory, hands it to the shared PrintProviderBridge field,
 * runs the job and then drops the bridge.
 */
package beldetia.marvin.modules.print;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.util.CancelPrintException;
import beldetia.marvin.util.PrintControl;
import beldetia.marvin.view.swing.PrintMode;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * Responsible for printing to physical device.
 *
 */
public class Print2Device implements PrintControl{
    
    
    /**
     * Set through setContent, which casts the generic content object, so anything other than a
     * ViewPanel fails there with ClassCastException.
     */
    private ViewPanel viewPanel;
    /**
     * Mode stored by initSettings; doPrint and performPrint branch on it to choose between
     * background serialization and immediate printing.
     */
    private PrintMode type;
    /**
     * Obtained once in the constructor and used here only for the page dialog; doPrint fetches its
     * own job for the actual print.
     */
    private final PrinterJob printerJob;
    /**
     * Null until initSettings has run; it is the format that doPrint passes to setPrintable.
     */
    private PageFormat pageFormat = null;
    /**
     * Created fresh by each doPrint and set back to null by performPrint once the job has run, so
     * performPrint refuses to run unless a doPrint came before it.
     */
    private PrintProviderBridge ppbridge = null;
    private final UserSettings userSettings;

    
    /**
     * A SecurityException from getPrinterJob is turned into CancelPrintException, so callers treat
     * a denied printer the same way as a cancelled print.
     */
    public Print2Device(final ViewPanel viewPanel, final UserSettings userSettings) throws CancelPrintException {
        setContent(viewPanel);
        this.userSettings = userSettings;
        try {
            printerJob = PrinterJob.getPrinterJob();
        } catch(final SecurityException sex){
            throw new CancelPrintException("Printing is not allowed:"+sex.getMessage());
        }
    }
    
    @Override
    public void setContent(final Object content) throws ClassCastException{
        viewPanel = (ViewPanel)content;
    }
    
    /**
     * pageDialog returns the very instance it was given when the user cancels and a new one when
     * the user accepts, so reference comparison tells the two apart. An accepted format is stored
     * under the "view" key; a cancel throws CancelPrintException so the caller does not go on to
     * doPrint.
     */
    @Override
    public void initSettings(final PrintMode printMode) throws CancelPrintException{
        type = printMode;
        pageFormat =  userSettings.getPageFormat("view");
        final PageFormat newPageFormat = printerJob.pageDialog(pageFormat);
        if(newPageFormat!=pageFormat) {
            userSettings.setPageFormat(newPageFormat, "view");
        }
        if(newPageFormat==pageFormat){
            throw new CancelPrintException("Printing cancelled from page settings dialog.");
        }
    }
    
    @Override
    public void doPrint(){
        ppbridge = new PrintProviderBridge();
        try {
            final PrinterJob printerJob = PrinterJob.getPrinterJob();
            printerJob.setPrintable(ppbridge, pageFormat);
            ppbridge.bindPrinterJob(printerJob);
            final boolean commit = printerJob.printDialog();
            if(commit){
                // Printing is deferred here; SerializeEndListener calls performPrint with the
                // saved file and molecule count once the background save ends.
                if(PrintMode.MULTI_PAGE.equals(type)){
                    final TableSerializer ts = new TableSerializer(viewPanel);
                    final SerializeEndListener selst = new SerializeEndListener();
                    ts.addListener(selst);
                    ts.saveViewPanelInBackground();
                } else {
                    // null and -1 mean there is no serialized table; the one-argument PrintFactory
                    // constructor is used, so these values are never read.
                    performPrint(null, -1);
                }
            }
        } catch (final InstantiationException instex) {
            viewPanel.getErrorDisplay().error(instex.getMessage(), instex);
        } catch (final SecurityException sex) {
            viewPanel.getErrorDisplay().error("Printing is not allowed.", sex);
        } catch (final PrinterException pex) {
            viewPanel.getErrorDisplay().error("Printing failed.", pex);
        }
    } //end of doPrint
    
    /**
     * Creates the Printable instances responsible for the rendering and
     * invokes the printerJob's print() method in order to perform printing.
     *
     * @param tserFile  the serialized table file used for multi-page printing
     * @param tserMolcount  the number of molecules in the serialized table file
     * @throws java.lang.InstantiationException
     * @throws java.lang.SecurityException
     * @throws java.awt.print.PrinterException
     */
    private void performPrint(final File tserFile, int tserMolcount) 
            throws InstantiationException, SecurityException, PrinterException {
        // Stops a second print on a bridge that an earlier performPrint has already released, for
        // example a repeated save-end event.
        if(ppbridge == null) {
            throw new PrinterException("PrintProviderBridge is null.");
        }
        PrintProvider printProvider = null;
        // Multi-page providers read molecules from the serialized file; PrintFactory rejects a
        // null file or a count of -1 with InstantiationException.
        if(PrintMode.MULTI_PAGE.equals(type)){
            printProvider = new PrintFactory(viewPanel, tserFile, tserMolcount).createPrintProvider(type);
        } else {
            printProvider = new PrintFactory(viewPanel).createPrintProvider(type);
        }
        ppbridge.setPrintProvider(printProvider);
        // PrinterJob.print calls back the bridge's print(Graphics, PageFormat, int) for page after
        // page until it returns NO_SUCH_PAGE.
        ppbridge.print();
        // Unbinding the job and dropping the bridge keeps the finished job and provider from being
        // reused by a later print.
        ppbridge.releasePrinterJob();
        ppbridge = null;
    } //end of performPrint

    
    /**
     * Handles the Multi-Page printing festure: from the
     * case of saving the Spreadsheet into temporal file
     * to the process of printing into Physical Device.
     */
    private class SerializeEndListener implements PropertyChangeListener{
        
        /**
         * Reacts only to "fileSaveEnd"; the event's new value is the serializer itself, from which
         * the saved file and molecule count are read. The listener is removed first, so no later
         * event from the same serializer reaches it.
         */
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            File tserialFile = null;
            int molcount = -1;
            final String name = evt.getPropertyName();
            if("fileSaveEnd".equals(name)) {
                final TableSerializer tableSerToClose = (TableSerializer)evt.getNewValue();
                tableSerToClose.removeListener(this);
                tserialFile = tableSerToClose.getFile();
                molcount = tableSerToClose.getMolCount();
                try {
                    performPrint(tserialFile, molcount);
                } catch (final InstantiationException instex) {
                    viewPanel.getErrorDisplay().error(instex.getMessage(), instex);
                } catch (final SecurityException sex) {
                    viewPanel.getErrorDisplay().error("Printing is not allowed.", sex);
                } catch (final PrinterException pex) {
                    viewPanel.getErrorDisplay().error("Printing failed.", pex);
                }
            }
        }
    } //end of SerializeEndListener
    
    
    /*
     *  Abstraction of the PrinterJob.setPrintable(Printable,PageFormat)-related
     * printing workflow.
     * PrintProviderBridge encapsulates a PrintProvider instance in order to transfer
     * the generated printouts of the latter from print(Graphics,PageFormat,int)
     * of the former to the printer hardware. PrintProviderBridge is also
     * responsible for caching widely used printed content due to frequent
     * invocations of print(Graphics,PageFormat,int).
     */
    static class PrintProviderBridge implements Printable{
        /**
         * Source of the page content; it must be set through setPrintProvider before the bound job
         * runs.
         */
        private PrintProvider printProvider = null;
        /**
         * Index of the page held in cachedImage; -1 means no page has been rendered yet.
         */
        private int cachedPage = -1;
        private BufferedImage cachedImage = null;
        /**
         * Job started by print(); bindPrinterJob sets it and releasePrinterJob clears it.
         */
        private PrinterJob currentPrinterJob = null;
        
        void setPrintProvider(final PrintProvider pp) {
            printProvider = pp;
        }
        
        public void print() throws PrinterException {
            currentPrinterJob.print();
        }
        
        /**
         * Any job bound earlier is released before the new one is stored.
         */
        public void bindPrinterJob(final PrinterJob pj){
            releasePrinterJob();
            currentPrinterJob = pj;
        }
        
        public void releasePrinterJob(){
            currentPrinterJob = null;
        }
        
        /**
         * Renders one page into an off-screen RGB image the size of the imageable area, truncated
         * to whole pixels (451.7 x 697.9 gives 451 x 697), and records it as the cached page.
         */
        private void createCachedImage(final PageFormat pageFormat, final int pageIndex) throws PrinterException {
            final BufferedImage paperSizeImage = new BufferedImage(
                    (int)pageFormat.getImageableWidth(),
                    (int)pageFormat.getImageableHeight(),
                    BufferedImage.TYPE_3BYTE_BGR);
            
            final Graphics g = paperSizeImage.getGraphics();
            // Setting background is needed in order to avoid drawing garbage
            g.setColor(Color.white);
            g.fillRect(0, 0, paperSizeImage.getWidth(), paperSizeImage.getHeight());
            printProvider.print(g, pageFormat, pageIndex);
            
            cachedPage = pageIndex;
            cachedImage = paperSizeImage;
        }
        
        /**
         * Returns false only when the cached image belongs to the same page and has exactly the
         * requested pixel size; any other case, including no image yet, needs a fresh render.
         */
        private boolean isUpdateCachedImage(final int w, final int h, final int pageIndex) {
            if(cachedImage != null && cachedPage == pageIndex){
                final int ciw = cachedImage.getWidth();
                final int cih = cachedImage.getHeight();
                if(ciw == w && cih == h){
                    return false;
                }
            }
            return true;
        }
        
        /**
         * The printing system may ask for the same page index more than once, so a repeated index
         * is answered from the cache without consulting the provider. Drawing is shifted to the
         * imageable origin and shifted back afterwards. A PrinterException from rendering is
         * written to standard error, and the page is still reported as existing.
         */
        @Override
        public int print(final Graphics graphics, final PageFormat pageFormat, final int pageIndex) throws PrinterException {
            // Example: after page 0 has been rendered, a second call for index 0 matches
            // cachedPage and is answered as PAGE_EXISTS even if hasMorePages is now false; a call
            // for index 1 depends on hasMorePages alone.
            final boolean isNeededNextMessage = pageIndex == cachedPage || printProvider.hasMorePages();
            if(isNeededNextMessage) {
                
                final int piw = (int)pageFormat.getImageableWidth(); // Page Imageable Width
                final int pih = (int)pageFormat.getImageableHeight(); // Page Imageable Height
                final int ix = (int)pageFormat.getImageableX(); // Imageable X
                final int iy = (int)pageFormat.getImageableY(); // Imageable Y
                final int x = ix;
                final int y = iy;
                
                // The cached image starts at 0,0, so the origin is moved to the imageable corner
                // of the paper.
                graphics.translate(x, y);
                
                try {
                    if(isUpdateCachedImage(piw, pih, pageIndex)) {
                        createCachedImage(pageFormat, pageIndex);
                    }
                    
                    graphics.drawImage(cachedImage, 0, 0, null);
                } catch(final PrinterException pex){
                    pex.printStackTrace();
                }
                
                // Undoing the translation leaves the caller's Graphics as it was handed in.
                graphics.translate(-x, -y);
                return PAGE_EXISTS;
            } else {
                return NO_SUCH_PAGE;
            }
        }
    } //end of class PrintProviderBridge
} //end of class Print2Device
