package beldetia.marvin.util;

import beldetia.marvin.view.swing.PrintMode;

/**
 * Prints the content of a view: to a printer or to a PDF file.
 */
public interface PrintControl {

    /**
     * @param content what is printed (the view panel)
     * @throws ClassCastException if the content is not of the kind this printer prints
     */
    void setContent(Object content) throws ClassCastException;

    /**
     * Asks the settings of the print (printer, page, file) for the given mode.
     *
     * @param printMode what is printed
     * @throws CancelPrintException if the print is cancelled
     */
    void initSettings(PrintMode printMode) throws CancelPrintException;

    /**
     * Prints with the settings asked before.
     */
    void doPrint();
}
