package beldetia.marvin.view.swing;

import beldetia.struc.MDocument;

/**
 * Fills the viewer's cells with the documents of the records and the texts the table options
 * ask for.
 */
public abstract class CellFiller {

    private SDFColoring sdfColoring;
    private boolean singleCellLabelShown;
    private boolean molNameShown;
    private boolean genNameShown;
    private boolean smilesShown;
    private boolean fieldsShown;
    private String[] selectedFields = new String[0];

    /**
     * Fills a cell.
     *
     * @param i the index of the cell
     * @param doc the document of the record, or null to clear the cell
     * @param label the label of the record
     * @param n the number of records
     */
    public abstract void fillCellInViewApp(int i, MDocument doc, String label, int n);

    public SDFColoring getSDFColoring() {
        return sdfColoring;
    }

    public void setSDFColoring(SDFColoring c) {
        sdfColoring = c;
    }

    public boolean isSingleCellLabelShown() {
        return singleCellLabelShown;
    }

    public void setSingleCellLabelShown(boolean b) {
        singleCellLabelShown = b;
    }

    public boolean isMolNameShown() {
        return molNameShown;
    }

    public void setMolNameShown(boolean b) {
        molNameShown = b;
    }

    public boolean isGenNameShown() {
        return genNameShown;
    }

    public void setGenNameShown(boolean b) {
        genNameShown = b;
    }

    public boolean isSMILESShown() {
        return smilesShown;
    }

    public void setSMILESShown(boolean b) {
        smilesShown = b;
    }

    public boolean getFieldsShown() {
        return fieldsShown;
    }

    public void setFieldsShown(boolean b) {
        fieldsShown = b;
    }

    public String[] getSelectedFields() {
        return selectedFields;
    }

    public void setSelectedFields(String[] fields) {
        selectedFields = fields != null ? fields.clone() : new String[0];
    }
}
