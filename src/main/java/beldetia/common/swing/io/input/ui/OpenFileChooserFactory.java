/*
 * Configures a molecule file chooser as an Open dialog. It supplies a molecule file view, the
 * import filters and an open accessory to the hooks of its parent factory. When the chooser is set
 * up, the accessory is made a property-change listener and the filter matching the preferred
 * format is preselected.
 */
package beldetia.common.swing.io.input.ui;

import beldetia.common.swing.io.ui.AbstractFileChooserFactory;
import beldetia.common.swing.io.ui.MoleculeFileChooserComposit;
import beldetia.common.swing.io.ui.accessory.DefaultOpenMoleculeFileChooserAccessory;
import beldetia.common.swing.io.ui.filefilter.MoleculeFilterUtil;
import beldetia.common.swing.io.ui.fileview.DefaultMoleculeFileView;
import beldetia.marvin.common.swing.modules.MolFileFilter;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

public class OpenFileChooserFactory extends AbstractFileChooserFactory
{

    /**
     * Compared with each filter's format and with its description, so either a format key or a
     * filter's display text can pick the preselected filter.
     */
    private final String preferedFormat;

    /**
     * Passed unchanged to the open accessory when it is created.
     */
    private final boolean withoutMolSelector;

    /**
     * 
     * @param format jchem format (ex. mrv)
     */
    public OpenFileChooserFactory(final String format) {
        this(format, false);
    }

    public OpenFileChooserFactory(final String format, final boolean withoutMolSelector) {
        super();
        this.withoutMolSelector = withoutMolSelector;
        // A null format falls back to a description string, which can then only match a filter by
        // its description.
        preferedFormat = format != null ? format : "All Supported File Formats";
    }

    @Override
    protected FileView createFileView() {
        return new DefaultMoleculeFileView();
    }

    @Override
    protected Collection<FileFilter> createFileFilters() {
        return MoleculeFilterUtil.generateImportMoleculeFileFilters();
    }

    @Override
    protected JComponent createAccessory() {
        return new DefaultOpenMoleculeFileChooserAccessory(withoutMolSelector);
    }

    @Override
    protected void setUpChooser(final MoleculeFileChooserComposit chooser) {
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setDialogTitle("Open file");
        chooser.setApproveButtonText("Open");
        // VK_O is an int, so this calls the overload that searches the chooser's nested components
        // for the approve button.
        chooser.setApproveButtonMnemonic(KeyEvent.VK_O);
        // The accessory must implement PropertyChangeListener, because it is registered here to
        // hear chooser events such as the fragment-count property.
        chooser.addPropertyChangeListener(chooser.getMoleculeFileChooserAccessory());
        setPreferedFileFilterIFAvailable(chooser);
    }

    private void setPreferedFileFilterIFAvailable(final MoleculeFileChooserComposit chooser) {
        List<FileFilter> ffs = chooser.getFileFilters();
        boolean found = false;
        for (int i = 0; i < ffs.size() && !found; ++i) {
            // Every registered filter must be a MolFileFilter, or this cast fails; the loop stops
            // at the first match, so earlier filters win.
            MolFileFilter mff = (MolFileFilter) ffs.get(i);
            if (mff.getFormat().equals(preferedFormat) || mff.getDescription().equals(preferedFormat)) {
                chooser.setFileFilter(mff);
                found = true;
            }
        }
        if (!found) {
            // When no format or description matches, the chooser falls back to its accept-all
            // filter.
            chooser.setFileFilter(chooser.getAcceptAllFileFilter());
        }

    }

}
