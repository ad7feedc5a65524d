/*
 * Fills one viewer cell: it stores the cell's molecule in the view panel and writes the label and
 * up to four text slots to the view handler. The slots are molecule name, generated name, SMILES
 * and selected data fields, in that fixed order. Cell i's slots form a block starting at i times
 * the number of enabled kinds. All fields share one slot and are joined as one "key: value" line
 * each.
 */
package beldetia.marvin.view.swing.modules;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.license.LicenseHandler;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.view.swing.CellFiller;
import beldetia.marvin.view.swing.ViewHandler;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.IOException;

public class GridBagCellFiller extends CellFiller {

    private final ViewPanel vpan;
    
    public GridBagCellFiller(ViewPanel p) {
        this.vpan = p;
    }
    
    @Override
    public void fillCellInViewApp(int i, MDocument doc, String label, int n) {
        ViewHandler vh = vpan.getViewHandler();
        // Any SDF coloring is applied to the document before its molecule is stored for the cell.
        if (doc != null && getSDFColoring() != null) {
			getSDFColoring().perform(doc);
        }
        setDocument(i, doc);
        // The label is written only when several cells exist or single-cell labels are enabled.
        if (isSingleCellLabelShown() || n > 1) {
            vh.setL(i, label);
        }
        if (doc != null) {
            boolean shMolname = isMolNameShown();
            boolean shGenName = isGenNameShown();
            boolean shSmiles = isSMILESShown();
            boolean shFields = getFieldsShown();
            int nf = shFields ? getSelectedFields().length : 0;

            // All selected fields share one slot, so they add at most one to the count. Example:
            // name and SMILES shown plus three fields give textCount 3, and cell 5 uses slots 15,
            // 16 and 17.
            int textCount = nf > 0 ? 1 : 0;
            if (shMolname) {
                textCount++;
            }
            if (shGenName) {
                textCount++;
            }
            if (shSmiles) {
                textCount++;
            }

            int textI = 0;

            // set molecule name into property window
            if (shMolname) {
                String name = doc.getMainMoleculeGraph().getName();
                vh.setT(i * textCount + (textI++), name);
            }
            // set generated name into property window
            if (shGenName 
                    && LicenseHandler.getInstance().isLicensed("Structure to Name")
            ) {
                Molecule mol = doc.getPrimaryMolecule();
                String name = null;
                try {
                    name = MolExporter.exportToFormat(mol, "name");
                } catch (IOException e) {
                    // On failure the loop walks the cause chain and keeps the innermost cause's
                    // message as the displayed text.
                    for (Throwable t = e; t != null; t = t.getCause()) {
                        name = t.getMessage();
                    }
                }
                vh.setT(i * textCount + (textI++), name);
            }
            // set smiles into property window
            if (shSmiles) {
                String smilesstr = "";
                try {
                    // Any Throwable is caught here. On success the first element of the converted
                    // array is used as the SMILES text.
                    String res[] = MFileFormatUtil.convertToSmilingFormat(doc.getPrimaryMolecule());
                    smilesstr = res[0];
                } catch (Throwable ex) {
                    for (Throwable t = ex; t != null; t = t.getCause()) {
                        smilesstr = t.getMessage();
                    }
                }
                vh.setT(i * textCount + (textI++), smilesstr);
            }
            Molecule mainmol = (Molecule) doc.getMainMoleculeGraph();

            // set fields into property window
            if (shFields && nf > 0) {
                vh.setT(i * textCount + (textI++), getFields(mainmol));
            }
        }
    }

    private void setDocument(int i, MDocument doc) {
        Molecule m = null;
        if (doc != null) {
            m = (Molecule) doc.getMainMoleculeGraph();
        }
        // Replaces the cell molecule while holding the view handler's storage object as a lock; a
        // null doc stores null for the cell.
        synchronized (vpan.getViewHandler().getStorage()) {
            vpan.setM(i, m);
        }
    }

/**
 * returns string representation of selected SDF fields, one per line in form of
 * field_name: value
 */
    private String getFields(Molecule mol) {
        StringBuilder sb = new StringBuilder();
        String[] incFields = getSelectedFields();
        for (int i = 0; i < incFields.length; i++) {
            appendField(mol, incFields[i], sb);
        }
        // Drops the newline after the last field; an empty builder stays empty.
        sb.setLength(sb.isEmpty() ? 0 : sb.length() - 1);
        return sb.toString();
    }

    /**
     * Trims the value, then replaces it with its parsed form if it parses as an Integer, or else
     * as a Double: " 007 " becomes "7" and "1.50" becomes "1.5". Non-numeric text is kept as is,
     * and missing or empty values add nothing.
     */
    private static String appendField(Molecule mol, String key, StringBuilder sb) {
        String value = MPropHandler.getPropertyString(mol, key);
        if (value != null) {
            value = value.trim();
            try {
                try {
                    Integer inum = Integer.valueOf(value);
                    value = inum.toString();
                } catch (NumberFormatException ex) {
                    Double dnum = Double.valueOf(value);
                    value = dnum.toString();
                }
            } catch (NumberFormatException e) {
                // keep value as a String
            }
            if (!value.equals("")) {
                sb.append(key + ": " + value + "\n");
            }
        }
        return value;
    }

  
}
