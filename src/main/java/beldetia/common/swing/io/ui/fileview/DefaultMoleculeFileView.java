package beldetia.common.swing.io.ui.fileview;

import beldetia.common.swing.io.ui.filefilter.MoleculeFilterUtil;

import java.io.File;
import java.util.Collection;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/**
 * Describes the molecule files of the chooser by the format of the filter that accepts them.
 */
public class DefaultMoleculeFileView extends FileView {

    private final Collection<FileFilter> filters = MoleculeFilterUtil.generateImportMoleculeFileFilters();

    @Override
    public String getTypeDescription(File f) {
        if (f.isDirectory()) {
            return null;
        }
        for (FileFilter ff : filters) {
            if (!MoleculeFilterUtil.ALL_IMPORTABLE_FORMAT.equals(ff.getDescription()) && ff.accept(f)) {
                return ff.getDescription();
            }
        }
        return null;
    }
}
