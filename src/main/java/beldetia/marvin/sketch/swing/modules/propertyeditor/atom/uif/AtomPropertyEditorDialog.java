package beldetia.marvin.sketch.swing.modules.propertyeditor.atom.uif;

import beldetia.enumeration.homology.HomologyPropertyTypes;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorTable;
import beldetia.marvin.sketch.swing.modules.propertyeditor.atom.AtomPropertyContainer;
import beldetia.marvin.sketch.swing.modules.propertyeditor.atom.AtomPropertyPresentationChooser;
import beldetia.marvin.sketch.swing.modules.propertyeditor.uif.AbstractPropertyEditorDialog;
import beldetia.struc.MolAtom;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the properties of an atom. The homology properties always have a row, so they can be set
 * even when the atom has none yet; each property is edited by the editor of its name.
 */
public class AtomPropertyEditorDialog extends AbstractPropertyEditorDialog {

    public AtomPropertyEditorDialog(JComponent parent, MolAtom atom) {
        super(parent, new AtomPropertyContainer(atom));
    }

    @Override
    protected JTable createTable() {
        return new PropertyEditorTable(createTableModel(), new AtomPropertyPresentationChooser()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getPropertyContextId(int row) {
                Object key = getValueAt(row, 0);
                return key != null ? key.toString() : null;
            }
        };
    }

    @Override
    protected String getTitle() {
        return "Atom Properties";
    }

    @Override
    protected void setUpReservedProperties(JTable table) {
        for (String name : HomologyPropertyTypes.getAllReservedPropertyNames()) {
            if (!getTargetAccessor().containsPropertyKey(name)) {
                ((DefaultTableModel) table.getModel()).addRow(new Object[] {name, null});
            }
        }
    }
}
