package beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.uif;

import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorTable;
import beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.MoleculePropertyContainer;
import beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.MoleculePropertyPresentationChooser;
import beldetia.marvin.sketch.swing.modules.propertyeditor.uif.AbstractPropertyEditorDialog;
import beldetia.struc.MProp;
import beldetia.struc.Molecule;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Edits the properties of a molecule; each value is edited by the editor of its property type.
 */
public class MoleculePropertyEditorDialog extends AbstractPropertyEditorDialog {

    public MoleculePropertyEditorDialog(JComponent parent, Molecule molecule) {
        super(parent, new MoleculePropertyContainer(molecule));
    }

    @Override
    protected JTable createTable() {
        return new PropertyEditorTable(createTableModel(), new MoleculePropertyPresentationChooser()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getPropertyContextId(int row) {
                Object value = getValueAt(row, 1);
                return value instanceof MProp ? ((MProp) value).getPropType() : null;
            }
        };
    }

    @Override
    protected String getTitle() {
        return "Molecule Properties";
    }

    @Override
    protected void setUpReservedProperties(JTable table) {
        // molecules have no reserved properties
    }
}
