package beldetia.marvin.modules.print;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

/**
 * Paints the pages of a printout one after the other. Printing a page moves the provider past it,
 * so {@link #hasMorePages()} tells whether a next page remains.
 */
interface PrintProvider {

    /**
     * @return whether a page follows the last printed one
     */
    boolean hasMorePages();

    /**
     * Paints a page into the imageable area of the page format, with the origin at its corner.
     *
     * @param g the graphics to paint on
     * @param pageFormat the page format
     * @param pageIndex the index of the page, from 0
     * @throws PrinterException if the page cannot be painted
     */
    void print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException;
}
