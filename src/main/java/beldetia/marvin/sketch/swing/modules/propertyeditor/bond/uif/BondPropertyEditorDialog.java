package beldetia.marvin.sketch.swing.modules.propertyeditor.bond.uif;

import beldetia.marvin.sketch.swing.modules.propertyeditor.DefaultPresentationChooser;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorTable;
import beldetia.marvin.sketch.swing.modules.propertyeditor.bond.BondPropertyContainer;
import beldetia.marvin.sketch.swing.modules.propertyeditor.uif.AbstractPropertyEditorDialog;
import beldetia.struc.MolBond;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Edits the properties of a bond as plain texts.
 */
public class BondPropertyEditorDialog extends AbstractPropertyEditorDialog {

    public BondPropertyEditorDialog(JComponent parent, MolBond bond) {
        super(parent, new BondPropertyContainer(bond));
    }

    @Override
    protected JTable createTable() {
        return new PropertyEditorTable(createTableModel(), new DefaultPresentationChooser()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getPropertyContextId(int row) {
                return null;
            }
        };
    }

    @Override
    protected String getTitle() {
        return "Bond Properties";
    }

    @Override
    protected void setUpReservedProperties(JTable table) {
        // bonds have no reserved properties
    }
}
