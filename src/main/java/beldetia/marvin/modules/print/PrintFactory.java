/*
 * Chooses and builds the PrintProvider for a print mode: a SimpleCellPanel for the selected cell,
 * a SinglePageTable for the whole panel, or a multi-page table chosen by the panel's ViewHandler.
 * Multi-page tables read molecules from a serialized file, so only the three-argument constructor
 * gives them what they need; with the one-argument constructor the multi-page path fails its
 * parameter check. Multi-page tables are built through an inner factory that
 * setMultiPagePagePanelFactory can replace.
 */
package beldetia.marvin.modules.print;

import beldetia.marvin.view.swing.PrintMode;
import beldetia.marvin.view.swing.ViewCanvas;
import beldetia.marvin.view.swing.ViewHandler;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.marvin.view.swing.modules.GridBagView;
import beldetia.marvin.view.swing.modules.SpreadsheetView;
import beldetia.struc.MDocument;
import beldetia.struc.MoleculeGraph;

import java.awt.Color;
import java.io.File;

/**
 * This factory is responsible for creating the right PrintProvider subclass
 * based on the given PrintMode.
 *
 */

class PrintFactory {

    /**
     * Inner-class instance; it reads this factory's panel, file and count at the moment a table is
     * created.
     */
    private MultiPagePagePanelFactory multiPagePagePanelFactory = new MultiPagePagePanelFactory();
    private final ViewPanel viewPanel;
    private File moleculeFile = null;
    /**
     * -1 marks a count that was not supplied.
     */
    private int numberOfMoleculesInFile = -1;

    PrintFactory(final ViewPanel viewPanel){
        this.viewPanel = viewPanel;
    }

    PrintFactory(final ViewPanel viewPanel, final File moleculeFile, final int numberOfMoleculesInFile) {
        this.viewPanel = viewPanel;
        this.moleculeFile = moleculeFile;
        this.numberOfMoleculesInFile = numberOfMoleculesInFile;
    }

    void setMultiPagePagePanelFactory(MultiPagePagePanelFactory multiPagePagePanelFactory) {
        this.multiPagePagePanelFactory = multiPagePagePanelFactory;
    }

    /**
     * A null or unhandled mode ends in InstantiationException naming the mode; String.format
     * renders a null mode as "null".
     */
    PrintProvider createPrintProvider(final PrintMode type) throws InstantiationException {
        if(PrintMode.SINGLE_CELL.equals(type)){
            return createSimpleCellPanel();
        } else if(PrintMode.SINGLE_PAGE.equals(type)){
            return new SinglePageTable(viewPanel);
        } else if(PrintMode.MULTI_PAGE.equals(type)){
            return createMultiPagePanel();
        } else {
            throw new InstantiationException(String.format("PrintMode '%s' is not found.", type));
        }
    }

    private PrintProvider createMultiPagePanel() throws InstantiationException {
        checkParametersForMultiPagePanels();

        final ViewHandler viewHandler = viewPanel.getViewHandler();

        // The runtime class of the view handler picks the table layout; any handler that is
        // neither a GridBagView nor a SpreadsheetView is rejected.
        if(viewHandler instanceof GridBagView) {
            return multiPagePagePanelFactory.createGridBagMPageTable();
        } else  if(viewHandler instanceof SpreadsheetView) {
            return multiPagePagePanelFactory.createSpreadsheetMPageTable();
        } else {
            throw new InstantiationException(
                    String.format(
                            "Unhandled type '%s'. There is no branch for this type yet!", viewHandler.getClass()
                    )
            );
        }
    }

    private void checkParametersForMultiPagePanels() throws InstantiationException {
        if(moleculeFile==null) {
            throw new InstantiationException("'moleculeFile' field must not null");
        }
        // Only exactly -1 is rejected, so other negative counts pass this check.
        if(numberOfMoleculesInFile == -1) {
            throw new InstantiationException("'numberOfMoleculesInFile' field must be bigger than -1");
        }
    }

    private PrintProvider createSimpleCellPanel() throws InstantiationException {
        // Selection is adjusted before the canvas is looked up, so the canvas belongs to the
        // adjusted selection.
        focusViewToSelectedCell();
        final ViewCanvas canvas = checkSelectionAndGetCanvas();
        final Color moleculeBackgroundColor = getColor(canvas);
        return new SimpleCellPanel(canvas, moleculeBackgroundColor);
    }

    private ViewCanvas checkSelectionAndGetCanvas() throws InstantiationException {
        final int selectedCellIndex = viewPanel.getSelectedCellIndex();
        final ViewCanvas canvas = viewPanel.getCanvas(selectedCellIndex);
        final boolean noCellSelected = canvas==null;
        // A null canvas for the selected index means there is no cell to print.
        if(noCellSelected){
            throw new InstantiationException("No cell selected for printing");
        }
        return canvas;
    }

    private Color getColor(final ViewCanvas canvas) {
        final MDocument document = canvas.getDocument();
        final MoleculeGraph mainMoleculeGraph = document.getMainMoleculeGraph();
        // The panel supplies a background color per molecule dimension, read from the main
        // molecule graph of the cell's document.
        final int dimension = mainMoleculeGraph.getDim();
        return viewPanel.getMolbg(dimension);
    }

    private void focusViewToSelectedCell(){
        final int selectedCellIndex = viewPanel.getSelectedCellIndex();
        // When no cell is selected (negative index) or the selected cell is not visible, the
        // selection is cleared and then the same index is set again.
        if(selectedCellIndex<0 || viewPanel.getVisibleCellIndex(selectedCellIndex) < 0) {
            viewPanel.unSelectSelectedCell();
            viewPanel.setSelectedCellIndex(selectedCellIndex);
        }
    }

    /**
     * Non-static, so every table it creates gets the enclosing factory's current panel, file and
     * count.
     */
    class MultiPagePagePanelFactory {
        MultiPageTable createSpreadsheetMPageTable(){
            return new SpreadsheetMPageTable(viewPanel, moleculeFile, numberOfMoleculesInFile);
        }
        
        MultiPageTable createGridBagMPageTable(){
            return new GridBagMPageTable(viewPanel, moleculeFile, numberOfMoleculesInFile);
        }
    }
}
