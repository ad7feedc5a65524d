/*
 * Exports the ViewPanel's content to a PDF file through PdfExport and FreeHEP's PDFGraphics2D.
 * initSettings fixes the print mode, builds a page format from the default page with an imageable
 * area enlarged by a resolution factor, and asks for the output file. doPrint then writes the PDF
 * directly, or in multi-page mode first saves the table in the background and writes the PDF when
 * the fileSaveEnd event arrives. createPdf moves the writing off the event dispatch thread, and
 * createPdf0 draws page after page from a PrintProvider until the provider reports no more pages.
 */
package beldetia.marvin.modules.print;

import beldetia.marvin.io.formats.vectgraphics.PdfExport;
import beldetia.marvin.util.CancelPrintException;
import beldetia.marvin.util.PrintControl;
import beldetia.marvin.view.swing.PrintMode;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.freehep.graphicsio.pdf.PDFGraphics2D;

/**
 * Responsible for printing to PDF document.
 *
 */
public class Print2Pdf implements PrintControl{

    private ViewPanel viewPanel;
    private PrintMode type;
    /**
     * Built in initSettings; its imageable size becomes the size of every PDF page.
     */
    private PageFormat pageFormat = null;
    /**
     * Output target chosen in initSettings; it is never null once initSettings has returned
     * normally.
     */
    private File outputPdf = null;
    /**
     * Marked atom saved in single-cell mode before the marking is cleared for the export;
     * createPdf0 puts it back after a successful write.
     */
    private int markedAtom = -1;
    
    
    /**
     * Leaves viewPanel null, so setContent has to be called before initSettings.
     */
    public Print2Pdf(){
    }
    
    public Print2Pdf(final ViewPanel viewPanel){
        setContent(viewPanel);
    }
    
    @Override
    public void setContent(final Object content) throws ClassCastException{
        viewPanel = (ViewPanel)content;
    }
    
    @Override
    public void initSettings(final PrintMode printMode) throws CancelPrintException{
        type = printMode;
        // A panel with a single cell is always exported as a single cell, whatever mode was
        // requested.
        if(viewPanel.getCellCount()==1) {
            type = PrintMode.SINGLE_CELL;
        }
        if(type == PrintMode.SINGLE_CELL) {
            // The marking is cleared so it is not drawn into the PDF.
            markedAtom = viewPanel.getMarkedAtom();
            viewPanel.setMarkedAtom(-1, false);
        }
        
        final PrinterJob pjob = PrinterJob.getPrinterJob();
        // Only a single cell gets the fourfold enlargement; the other modes keep the default page
        // size.
        final int resolutionMag = (type==PrintMode.SINGLE_CELL)?4:1;
        
        //Enlarging the usable paper area for using it as print view's "hyper resolution"
        pageFormat = pjob.defaultPage();
        // Only the imageable width and height are scaled, not the origin or paper size; for
        // example an imageable area of 468 x 648 points becomes 1872 x 2736 points when the factor
        // is 4.
        final Paper defaultPaper = pageFormat.getPaper();
        final Paper newPaper = (Paper)defaultPaper.clone();
        newPaper.setSize(defaultPaper.getWidth(), defaultPaper.getHeight());
        newPaper.setImageableArea(defaultPaper.getImageableX(),
                defaultPaper.getImageableY(),
                defaultPaper.getImageableWidth() * resolutionMag,
                defaultPaper.getImageableHeight() *resolutionMag);
        pageFormat.setPaper(newPaper);
        // A CancelPrintException from the chooser propagates out of initSettings, so a cancelled
        // choice stops the export before doPrint.
        outputPdf = openFileChooser();
        if(outputPdf == null) {
            outputPdf = new File("output.pdf");
        }
    }
    
    /**
     * Opens a file dialog requesting to get the output file for PDF printing.
     *
     * @return the output PDF file if no error occurred
     */
    private File openFileChooser() throws CancelPrintException {
        final JFileChooser jfc = new JFileChooser();
        jfc.putClientProperty("FileChooser.readOnly",Boolean.TRUE);
        
        final FileFilter pdff = new FileFilter() {
            @Override
            public boolean accept(final File f) {
                // Directories are accepted so the user can navigate; the ".pdf" match is
                // case-sensitive.
                return f.getName().endsWith(".pdf") || f.isDirectory();
            }
            
            @Override
            public String getDescription() {
                return "Adobe Acrobat Document (.pdf)";
            }
        };
        
        jfc.addChoosableFileFilter(pdff);
        jfc.setFileFilter(pdff);
        // Any result other than approve, including closing the dialog, cancels the export.
        final int res = jfc.showSaveDialog(viewPanel);
        if(res == JFileChooser.APPROVE_OPTION){
            final File selected = jfc.getSelectedFile();
            final File f = selected.getAbsolutePath().endsWith(".pdf") ? selected : new File(selected.getAbsolutePath()+".pdf");
            if(f.exists()){
                final String message = "Are you sure to overwrite\n"+f.getAbsolutePath();
                // The dialog offers Yes, No and Cancel; YES_OPTION has the same value as
                // OK_OPTION, so only Yes goes on.
                final int confirm = JOptionPane.showConfirmDialog(viewPanel, message);
                if(confirm != JOptionPane.OK_OPTION) {
                    throw new CancelPrintException("The user denied to overwrite "+f.getAbsolutePath());
                }
                // The existing file is removed before writing, and a failed delete aborts the
                // export.
                if(! f.delete()){
                    throw new CancelPrintException("Cannot overwrite "+f.getAbsolutePath());
                }
            }
            // The ".pdf" suffix is added when missing, so "report" becomes "report.pdf"; that new
            // name is the one checked for an existing file above.
            return f;
        } else {
            throw new CancelPrintException("Print to PDF is canceled by selecting output file");
        }
    }
    
    @Override
    public void doPrint(){
        // In multi-page mode writing waits for the background save; SerializeEndListener then
        // calls createPdf with the saved file and count.
        if(PrintMode.MULTI_PAGE.equals(type)){
            final TableSerializer ts = new TableSerializer(viewPanel);
            final SerializeEndListener selst = new SerializeEndListener();
            ts.addListener(selst);
            ts.saveViewPanelInBackground();
        } else {
            try{
                // null and -1 mean there is no serialized table; the single-argument PrintFactory
                // is used for these modes.
                createPdf(outputPdf, pageFormat, null, -1);
            } catch(final IOException ioex) {
                viewPanel.getErrorDisplay().error("Print to PDF failed.", ioex);
            }
        }
    } //end of doPrint()
    
    /**
     * Creates a PDF file printed by the given PageFormat.
     * When called on the event dispatch thread, the PDF is created
     * asynchronously on a new thread.
     *
     * @param f        the pdf file instance
     * @param pageFormat
     * @throws java.io.IOException
     */
    private void createPdf(final File f,
            final PageFormat pageFormat,
            final File tserialFile,
            final int tserMolcount
            ) throws IOException{
        // On the event dispatch thread the export runs on a new thread so the UI stays responsive;
        // errors there are reported to the user on the event dispatch thread.
        if(SwingUtilities.isEventDispatchThread()) {
            final Runnable r = () -> {
                try{
                    createPdf0(f, pageFormat, tserialFile, tserMolcount);
                } catch(final IOException ioex){
                    ioex.printStackTrace();
                    SwingUtilities.invokeLater(() -> viewPanel.getErrorDisplay().error("Print to PDF failed.", ioex));
                }
            };
            final Thread th = new Thread(r);
            th.start();
        } else {
            // Off the event dispatch thread the PDF is written synchronously and any IOException
            // reaches the caller.
            createPdf0(f, pageFormat, tserialFile, tserMolcount);
        }
    } //end of createPdf()
    
    /**
     * Builds the provider first, so a provider failure returns before any output file is created.
     * Each page is then opened, drawn and closed in turn.
     */
    private void createPdf0(final File f,
            final PageFormat pageFormat,
            final File tserialFile,
            final int tserMolcount
            ) throws IOException{
        final Dimension d = new Dimension();
        // Dimension.setSize(double, double) rounds up, so an imageable width of 467.5 points
        // becomes a page width of 468.
        d.setSize(pageFormat.getImageableWidth(), pageFormat.getImageableHeight());
        
        PrintProvider pprovider = null;
        try {
            // An InstantiationException is shown to the user and ends the export without writing
            // anything.
            if(PrintMode.MULTI_PAGE.equals(type)){
                final PrintFactory printFactory = new PrintFactory(viewPanel, tserialFile, tserMolcount);
                pprovider = printFactory.createPrintProvider(type);
            } else {
                final PrintFactory printFactory = new PrintFactory(viewPanel);
                pprovider = printFactory.createPrintProvider(type);
            }
        } catch(final InstantiationException instex){
            viewPanel.getErrorDisplay().error(instex.getMessage(), instex );
            return;
        }
        
        PDFGraphics2D pg2d = null;
        PdfExport pdfexporter = null;
        // try-with-resources closes the output stream on every exit, including the early return
        // inside the loop.
        try(final FileOutputStream out = new FileOutputStream(f)){
            pdfexporter = new PdfExport();
            pg2d = pdfexporter.createPdfDocument(out, d, pprovider.hasMorePages());
            if(pg2d == null) {
                throw new IOException("Cannot create PDFGraphics2D.");
            }
            
            // Provider page indexes start at 0, while page labels start at 1: index 0 is labelled
            // "1".
            int i = 0;
            while (pprovider.hasMorePages()){
                pdfexporter.openPage(pg2d, d, String.valueOf(i+1));
                try{
                    pprovider.print(pg2d, pageFormat, i);
                } catch (final PrinterException pex){
                    pdfexporter.closePage(pg2d);
                    pdfexporter.endExport(pg2d);
                    return;
                }
                pdfexporter.closePage(pg2d);
                i++;
            }
            pdfexporter.endExport(pg2d);
        } catch(final SecurityException sex){
            sex.printStackTrace();
            throw new IOException(sex.getMessage());
        }
        // Puts back the marking saved in initSettings; markedAtom keeps its default of -1 unless
        // single-cell mode saved a value.
        viewPanel.setMarkedAtom(markedAtom, false);
        
        final String message = "Printing into PDF format was successful.\nThe output is saved into \n"+f.getAbsolutePath();
        JOptionPane.showMessageDialog(viewPanel, message);
    } //end of createPdf0

    
    /**
     * Handles the Multi-Page printing festure: from the
     * case of saving the Spreadsheet into temporal file
     * to the process of printing into a PDF document.
     */
    private class SerializeEndListener implements PropertyChangeListener{
        
        /**
         * Reacts only to "fileSaveEnd"; the output file and page format come from initSettings,
         * and the file and molecule count come from the serializer passed as the event's new
         * value.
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
                    createPdf(outputPdf, pageFormat, tserialFile, molcount);
                } catch (final IOException ioex) {
                    viewPanel.getErrorDisplay().error("Print to PDF failed.", ioex);
                }
            }
        }
    } //end of SerializeEndListener
}
