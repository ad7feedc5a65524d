package beldetia.common.swing.io.ui;

import beldetia.common.swing.io.input.InputChooser;
import beldetia.common.swing.io.ui.accessory.MoleculeFileChooserAccessory;

import java.awt.Component;
import java.io.File;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/**
 * Builds the molecule file choosers: a subclass gives the file view, the filters, the accessory
 * and the dialog settings.
 */
public abstract class AbstractFileChooserFactory {

    /**
     * @param cwd the directory shown first, or null
     * @return a new chooser
     */
    public MoleculeFileChooserComposit createFileChooser(File cwd) {
        MoleculeFileChooserComposit chooser = new MoleculeFileChooserComposit();
        if (cwd != null) {
            chooser.setCurrentDirectory(cwd.isDirectory() ? cwd : cwd.getAbsoluteFile().getParentFile());
        }
        chooser.setFileView(createFileView());
        chooser.setAcceptAllFileFilterUsed(true);
        for (FileFilter f : createFileFilters()) {
            chooser.addChoosableFileFilter(f);
        }
        JComponent accessory = createAccessory();
        if (accessory instanceof MoleculeFileChooserAccessory) {
            chooser.setAccessory((MoleculeFileChooserAccessory) accessory);
        }
        setUpChooser(chooser);
        return chooser;
    }

    /**
     * Builds the dialog that lets the user choose the structures of a given file.
     *
     * @param parent the component the dialog belongs to
     * @param file the file
     * @param checkLimit true to list at most a limited number of records
     * @param withoutMolChooser true to take every record without offering a choice
     * @return the dialog, not yet shown
     */
    public static InputChooser buildChooserGUI(Component parent, File file, boolean checkLimit, boolean withoutMolChooser) {
        return new InputChooser(parent, file, checkLimit, withoutMolChooser);
    }

    protected abstract FileView createFileView();

    protected abstract Collection<FileFilter> createFileFilters();

    protected abstract JComponent createAccessory();

    protected abstract void setUpChooser(MoleculeFileChooserComposit chooser);
}
