package beldetia.common.swing.io.ui.accessory.component;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists the structures of a file: when the selected file of a chooser changes, its records are
 * read (at most {@link #RECORD_LIMIT} when the limit is checked) and shown by number and name.
 * The user takes all of them or picks some from the list.
 */
public class MoleculeViewComponent extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The most records listed when the limit is checked. */
    public static final int RECORD_LIMIT = 1000;

    private final boolean checkLimit;
    private final DefaultListModel<String> model = new DefaultListModel<>();
    private final JList<String> list = new JList<>(model);
    private final JCheckBox all = new JCheckBox("All structures", true);
    private int numberOfMolecules;

    /**
     * @param checkLimit true to read at most {@link #RECORD_LIMIT} records
     * @param withoutMolChooser true to hide the list (every record is taken)
     */
    public MoleculeViewComponent(boolean checkLimit, boolean withoutMolChooser) {
        super(new BorderLayout());
        this.checkLimit = checkLimit;
        all.addActionListener(e -> list.setEnabled(!all.isSelected()));
        list.setEnabled(false);
        add(all, BorderLayout.NORTH);
        if (!withoutMolChooser) {
            JScrollPane sp = new JScrollPane(list);
            sp.setPreferredSize(new Dimension(200, 250));
            add(sp, BorderLayout.CENTER);
        }
    }

    /**
     * Reads the records of the newly selected file.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
            return;
        }
        model.clear();
        numberOfMolecules = 0;
        Object v = evt.getNewValue();
        if (!(v instanceof File) || !((File) v).isFile()) {
            return;
        }
        try (MolImporter mi = new MolImporter((File) v, null)) {
            Molecule m;
            while ((!checkLimit || numberOfMolecules < RECORD_LIMIT) && (m = mi.read()) != null) {
                numberOfMolecules++;
                String name = m.getName();
                model.addElement(numberOfMolecules + (name != null && !name.isEmpty() ? ": " + name : ""));
            }
        } catch (IOException e) {
            model.clear();
            numberOfMolecules = 0;
        }
    }

    /**
     * @return the chosen record indices, or null when all records are taken
     */
    public int[] getSelectedStructureIndicies() {
        return all.isSelected() ? null : list.getSelectedIndices();
    }

    public void setAllMoleculeSelected() {
        all.setSelected(true);
        list.setEnabled(false);
    }

    /**
     * @return true if all records are taken
     */
    public boolean isSelected() {
        return all.isSelected();
    }

    public int getNumberOfMolecules() {
        return numberOfMolecules;
    }
}
