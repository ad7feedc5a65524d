package beldetia.common.swing.io.output.ui;

import beldetia.common.swing.io.ui.AbstractFileChooserFactory;
import beldetia.common.swing.io.ui.MoleculeFileChooserComposit;
import beldetia.common.swing.io.ui.accessory.DefaultSaveMoleculeFileChooserAccessory;
import beldetia.common.swing.io.ui.filefilter.MoleculeFilterUtil;
import beldetia.common.swing.io.ui.fileview.DefaultMoleculeFileView;
import beldetia.struc.Molecule;

import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/**
 * Builds the dialog that saves the structure to a new file, offering the export formats fitting the structure.
 */
public class SaveFileChooserFactory extends AbstractFileChooserFactory {

    private final Molecule molecule;

    /**
     * @param molecule the structure saved
     */
    public SaveFileChooserFactory(final Molecule molecule) {
        this.molecule = molecule;
    }

    @Override
    protected FileView createFileView() {
        return new DefaultMoleculeFileView();
    }

    @Override
    protected Collection<FileFilter> createFileFilters() {
        return MoleculeFilterUtil.generateExportFileFilters(molecule);
    }

    @Override
    protected JComponent createAccessory() {
        return new DefaultSaveMoleculeFileChooserAccessory();
    }

    @Override
    protected void setUpChooser(final MoleculeFileChooserComposit chooser) {
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setDialogTitle("Save");
        chooser.setApproveButtonText("Save");
        chooser.setApproveButtonMnemonic(KeyEvent.VK_S);
        chooser.addPropertyChangeListener(chooser.getMoleculeFileChooserAccessory());
    }
}
