/*
 * Prints a ViewPanel page by page. For each page it scrolls the panel so that page's rows are
 * visible, paints the visible area into the page, and restores the panel afterwards. print() shows
 * page and print dialogs and runs the PrinterJob on a new thread, so the Printable callback runs
 * off the event thread. Every Swing access is therefore wrapped in EventQueue.invokeAndWait, and
 * the view scheduler is waited on so cells are loaded before painting. The page count is the
 * record count divided by visible rows times visible columns, rounded up. It is computed again
 * after the last record has been requested.
 */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.common.swing.modules.Print;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.swing.ViewHandler;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class PrintView extends Print {
    private ViewPanel viewPanel = null;
    
    /**
     * Prints one page of the view
     * @param g the graphics context
     * @param format a PageFormat object
     * @param pageIndex the page index
     * @return a printer specific value
     */
    public int print(Graphics g, PageFormat format, int pageIndex) {
    	ViewHandler viewHandler = getMolPanel().getViewHandler();
    	MDocStorage ds = viewHandler.getStorage();
    	int vrows = getMolPanel().getVisibleRows();
    	int vcols = getMolPanel().getVisibleCols();
    	int numPages;
    	int nrecords = ds.getSize();
    	// Example: 23 records with 3 visible rows and 4 columns give ceil(23 / 12) = 2 pages, so
    	// page index 2 returns NO_SUCH_PAGE.
    	numPages = (int) Math.ceil((double) nrecords 
                			/ (vrows * vcols));
    	if (pageIndex >= numPages) {
            return NO_SUCH_PAGE;
    	}
    	// One-element arrays carry values back from the event-thread lambda, since captured locals
    	// must be effectively final.
    	final Color[] colorArray = new Color[1]; 
        final int[] scrollBarsMax = new int[2];
        final int[] defScrollValue = new int[2];
        try {
        	EventQueue.invokeAndWait(() -> {
        		colorArray[0] = getMolPanel().getBackground();
        		int[] scrval = getMolPanel().getScrollBarsMax();
        		int oldRows1 = scrval[1];
        		System.arraycopy(scrval, 0, scrollBarsMax, 0, 2);
        		scrval = getMolPanel().getScrollBarsValue();
        		System.arraycopy(scrval, 0, defScrollValue, 0, 2); 
        		// Rounds the scrollbar maximum up to a multiple of vrows, so the last page can
        		// scroll to a full page of rows: a maximum of 10 with vrows 3 becomes (9 / 3 + 1)
        		// * 3 = 12.
        		int rows = ((oldRows1 - 1) / vrows + 1) * vrows;
        		getMolPanel().setVerticalScrollBarMaximum(rows);
        	});
        } catch (InterruptedException e) {
        } catch (InvocationTargetException ex) {
        }
        Color oldbg = colorArray[0];
        int oldrows = scrollBarsMax[1];
        // The finally block restores the scrollbar maximum, scroll position and background even if
        // painting throws.
        try {
        	print0((Graphics2D) g, format, pageIndex, vrows, defScrollValue);
        } finally {
        	try {
		        EventQueue.invokeAndWait(() -> {
		        	getMolPanel().setVerticalScrollBarMaximum(oldrows);
		            viewHandler.setScrollBarsValue(0, defScrollValue[1]);
		            try {
		        		viewHandler.getScheduler().waitForAll();
		        	} catch (InterruptedException e) {
		        	}
		            getMolPanel().setBackground(oldbg);
		        });
        	} catch (InterruptedException e) {
        	} catch (InvocationTargetException ex) {
        	}
        }
        nrecords = ds.getSize();
        if (nrecords > 0) {
        	try {
        		// Requests the last record, then reads the storage size again before the final
        		// page count.
        		ds.getMainDoc(nrecords - 1);
        	} catch (MDocStorage.RecordUnavailableException ex) { 
        		// ignore
        	} catch (IOException ex) {
        		// ignore
        	}
        	nrecords = ds.getSize();
        }
        numPages = (int) Math.ceil((double) nrecords 
        			/ (vrows * vcols));
    	// PAGE_EXISTS is returned only if the page index is below the recomputed page count.
    	return pageIndex < numPages ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE;
    }
    
    private void print0(Graphics2D g,
            			PageFormat format,
            			int pageIndex, 
            			final int vrows,
            			final int[] defScrollValue) {
        ViewHandler viewHandler = getMolPanel().getViewHandler();
        final Dimension image = new Dimension((int) Math.ceil(format.getImageableWidth()), 
        		                        	  (int) Math.ceil(format.getImageableHeight()));
        final Dimension page = new Dimension((int) Math.ceil(format.getWidth()), 
        									 (int) Math.ceil(format.getHeight()));
        // Assumes the imageable area is centered on the page: a width of 612 with 540 imageable
        // gives a margin of 36.
        final Dimension margin = new Dimension(
        		(int) Math.ceil((page.width - image.width) / 2.0), 
        		(int) Math.ceil((page.height - image.height) / 2.0));
        int[] scrollBarsMin = new int[2];
        try {
			EventQueue.invokeAndWait(() -> {
				// Prints on white; print restores the old background afterwards.
				getMolPanel().setBackground(Color.white);
				g.setColor(getMolPanel().getBackground());
				System.arraycopy(getMolPanel().getScrollBarsMin(), 0, scrollBarsMin, 0, 2);
			});
		} catch (InterruptedException e) {
		} catch (InvocationTargetException e) {
		}
        // Scrolls to the page only when the saved horizontal value is -1. Example: minimum 0, page
        // 2, vrows 3, row increment 20 gives a value of 120.
        if (defScrollValue[0] == -1) {
        	try {
        		EventQueue.invokeAndWait(() -> {
        			int rowInc = viewHandler.getScrollBarRowIncrement();
        			int scrVal = scrollBarsMin[1] + pageIndex * vrows * rowInc;
        			viewHandler.setScrollBarsValue(-1, scrVal);
        		});
        		// Waits for the scheduler so the newly scrolled-in cells are rendered before
        		// painting.
        		viewHandler.getScheduler().waitForAll();
        	} catch (InterruptedException ex) {
        		// ignore
        	} catch (InvocationTargetException ex) {
        		// ignore
        	}
        } else {
        	System.out.println("other scrollbar(s)");
        }
        try {
        	// Painting runs on the event thread; the scheduler is then waited on again before
        	// returning.
        	EventQueue.invokeAndWait(() -> printVisibleComponents(g, image, margin));
        	viewHandler.getScheduler().waitForAll();
        } catch (InterruptedException ex) {
        	// ignore
        } catch (InvocationTargetException ex) {
        	// ignore
        }
    }
    
    /**
     * Paints the visible cells of the panel into the imageable area of the page, shrunk to fit.
     */
    private void printVisibleComponents(Graphics2D g, Dimension image, Dimension margin) {
        ViewPanel p = getMolPanel();
        Dimension size = p.getSize();
        // A panel with no size yet is skipped, which avoids dividing by zero in the scale.
        if (size.width <= 0 || size.height <= 0) {
            return;
        }
        // Uses a copy, so the translate and scale do not affect the printer's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.translate(margin.width, margin.height);
            // The scale never goes above 1, so the panel can only shrink: an 800x600 panel in a
            // 540x720 area gives min(0.675, 1.2) = 0.675.
            double s = Math.min(1.0, Math.min((double) image.width / size.width,
                    (double) image.height / size.height));
            g2.scale(s, s);
            p.printAll(g2);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Sets the ViewPanel reference
     * @param molpanel a ViewPanel object 
     */
    public void setViewPanel(ViewPanel molpanel) {
        viewPanel = molpanel;
    }
    
    /** 
    * Return the related ViewPanel reference
    * @return a ViewPanel object
    */
    protected ViewPanel getMolPanel() {
    	// setViewPanel must be called before anything that prints.
    	assert viewPanel != null;
    	return viewPanel;
    }
    
    /**
     * Returns the related ErrorDisplay object
     * @return an ErrorDisplay object 
     */
    protected ErrorDisplay getErrorDisplay() {
        return getMolPanel().getErrorDisplay();
    }

    /** Invokes the printing. */
    public void print() {
        PrinterJob printerJob = null;
        try {
            printerJob = PrinterJob.getPrinterJob();
        } catch (SecurityException sex) {
            // If obtaining a printer job throws SecurityException, a warning is shown and printing
            // does not start.
            showWarning();
        }
        if (printerJob != null) {
            PageFormat defaultFormat = new PageFormat();
            PageFormat	format = printerJob.pageDialog(defaultFormat);
            // PrinterJob.pageDialog returns the same PageFormat object when the user cancels, so
            // an identical reference means "do not print".
            if (format != defaultFormat) {
                printerJob.setPrintable(this, format);
                boolean doPrint = printerJob.printDialog();
                if (doPrint) {
                	final PrinterJob	job = printerJob;
                    // job.print blocks and calls back into print(Graphics, PageFormat, int), whose
                    // invokeAndWait calls need the event thread to be free; running it on a
                    // separate thread allows that.
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                job.print();
                            } catch (PrinterException pex) {
                                pex.printStackTrace();
                            }
                        }
                    };
                    t.start();
                }
            }
        }
    }
}
