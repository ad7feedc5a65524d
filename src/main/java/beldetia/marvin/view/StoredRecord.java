/*
 * Holds one saved snapshot of editor state: the main and field documents, their painters and
 * centers, atom selections, atom and bond set sequences, labels and text strings. Each setter
 * stores the given array or list reference as is, and each getter returns that same reference, so
 * no copy is made in either direction.
 */
package beldetia.marvin.view;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;

import java.util.List;

/**
 * Container class of the saved editor state.
 *
 */
class StoredRecord {

    /**
     * isEmpty treats zero as unset, and clearDoc resets the index to 0.
     */
    private int accessQueueIndex = 0;

    /**
     * Only setFixed changes this flag, and only to true; nothing here sets it back to false.
     */
    private boolean fixed = false;

    private MDocument mainDocument;

    private MDocument[] fieldDocuments;

    private String[] fieldDocumentKeys;

    private MolPainter[] moleculePainters;

    private DPoint3[] moleculeCenters;

    private int[][] selectedAtoms;

    private int[][] atomSetSeqs;

    private List<List<List<Integer>>> bondSetSeqs;

    private String[] labLabels;

    private String[] txtStrings;

    private boolean[] txtEnabled;

    /**
     * Only the main document is set. Every other array field starts null and accessQueueIndex
     * starts at 0, so a record built with a null document reports isEmpty true.
     */
    StoredRecord(MDocument doc) {
        mainDocument = doc;
        fieldDocuments = null;
        fieldDocumentKeys = null;
        moleculeCenters = null;
        selectedAtoms = null;
        atomSetSeqs = null;
        bondSetSeqs = null;
    }

    /**
     * True only when every checked field is at its initial value; labLabels, txtStrings and
     * txtEnabled are not checked, so they do not affect the result.
     */
    public boolean isEmpty() {
        return accessQueueIndex == 0 && !fixed
                && mainDocument == null
                && fieldDocuments == null && fieldDocumentKeys == null
                && moleculePainters == null && moleculeCenters == null
                && selectedAtoms == null
                && atomSetSeqs == null && bondSetSeqs == null;
    }

    /**
     * Clears the stored documents, painters and centers.
     */
    public void clearDoc() {
        // selectedAtoms, atomSetSeqs, bondSetSeqs, labels, text and the fixed flag are kept, so
        // isEmpty can still be false after this call.
        mainDocument = null;
        fieldDocuments = null;
        fieldDocumentKeys = null;
        moleculePainters = null;
        moleculeCenters = null;
        accessQueueIndex = 0;
    }

    public int getAccessQueueIndex() {
        return accessQueueIndex;
    }

    public void setAccessQueueIndex(int i) {
        accessQueueIndex = i;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed() {
        fixed = true;
    }

    public MDocument getMainDocument() {
        return mainDocument;
    }

    public void setMainDocument(MDocument doc) {
        mainDocument = doc;
    }

    public MDocument[] getFieldDocuments() {
        return fieldDocuments;
    }

    public void setFieldDocuments(MDocument[] docs) {
        fieldDocuments = docs;
    }

    public String[] getFieldDocumentKeys() {
        return fieldDocumentKeys;
    }

    public void setFieldDocumentKeys(String[] keys) {
        fieldDocumentKeys = keys;
    }

    public MolPainter[] getMolPainters() {
        return moleculePainters;
    }

    public void setMolPainters(MolPainter[] painters) {
        moleculePainters = painters;
    }

    public DPoint3[] getMolCenters() {
        return moleculeCenters;
    }

    public void setMolCenters(DPoint3[] centers) {
        moleculeCenters = centers;
    }

    public int[][] getSelectedAtoms() {
        return selectedAtoms;
    }

    public void setSelectedAtoms(int[][] atoms) {
        selectedAtoms = atoms;
    }

    public int[][] getAtomSetSeqs() {
        return atomSetSeqs;
    }

    public void setAtomSetSeqs(int[][] seqs) {
        atomSetSeqs = seqs;
    }

    public List<List<List<Integer>>> getBondSetSeqs() {
        return bondSetSeqs;
    }

    public void setBondSetSeqs(List<List<List<Integer>>> seqs) {
        bondSetSeqs = seqs;
    }

    public String[] getLabels() {
        return labLabels;
    }

    public void setLabels(String[] l) {
        labLabels = l;
    }

    public String[] getTxtStrings() {
        return txtStrings;
    }

    public void setTxtStrings(String[] t) {
        txtStrings = t;
    }

    public boolean[] getTxtEnabled() {
        return txtEnabled;
    }

    public void setTxtEnabled(boolean[] t) {
        txtEnabled = t;
    }

}
