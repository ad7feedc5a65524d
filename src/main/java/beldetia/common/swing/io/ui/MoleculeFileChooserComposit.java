/*
 * Wraps a JFileChooser and forwards most calls to it, while keeping its own list of the filters
 * added through it. That list drives two lookups: choosing a filter that accepts a newly selected
 * file, and swapping a given MolFileFilter for the registered one with the same format.
 * Accessory-related methods cast the chooser's accessory to the input or output accessory type, so
 * each may only be called on a chooser whose accessory has that type. Fragment counts reach the
 * accessory as a property-change event, so any listeners must be registered first.
 */
package beldetia.common.swing.io.ui;

import beldetia.common.swing.io.ui.accessory.MoleculeFileChooserAccessory;
import beldetia.common.swing.io.ui.accessory.input.MoleculeFileChooserInputAccessory;
import beldetia.common.swing.io.ui.accessory.output.MoleculeFileChooserOutputAccessory;
import beldetia.common.swing.io.util.SaveStructureType;
import beldetia.common.swing.io.util.SaveType;
import beldetia.marvin.common.swing.modules.MolFileFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/**
 * 
 * It is an encapsulation of a JFileChooser.
 * 
 * When a file is selected that the current file filter does not accept, the registered
 * file filter that accepts it is chosen.
 * 
 */
public class MoleculeFileChooserComposit
{

    /**
     * Holds only filters added through addChoosableFileFilter, in insertion order, so filters
     * added to the inner chooser directly are not seen by the lookups.
     */
    private final List<FileFilter> filters = new ArrayList<FileFilter>();

    private final JFileChooser chooser = new JFileChooser();

    /**
     * @see JFileChooser#getApproveButtonText()
     * @return approve button's text.
     */
    public String getApproveButtonText() {
        return chooser.getApproveButtonText();
    }

    public MoleculeFileChooserAccessory getMoleculeFileChooserAccessory() {
        // The accessory must implement MoleculeFileChooserAccessory, or this cast fails.
        return (MoleculeFileChooserAccessory) chooser.getAccessory();
    }

    public void setAccessory(final MoleculeFileChooserAccessory newAccessory) {
        chooser.setAccessory((JComponent) newAccessory);
    }

    public int showDialog(final Component parent) throws HeadlessException {
        // A null button text leaves the current approve text and dialog type as they were, so the
        // values set up earlier stay in effect.
        return chooser.showDialog(parent, null);
    }

    public File getSelectedFile() {
        return chooser.getSelectedFile();
    }

    public void setCurrentDirectory(final File dir) {
        chooser.setCurrentDirectory(dir);
    }

    public void setFileView(final FileView fileView) {
        chooser.setFileView(fileView);
    }

    public void setAcceptAllFileFilterUsed(final boolean b) {
        chooser.setAcceptAllFileFilterUsed(b);
    }

    public void addChoosableFileFilter(final FileFilter filter) {
        chooser.addChoosableFileFilter(filter);
        filters.add(filter);
    }

    /**
     * Sets the string that goes in the JFileChooser's titlebar.
     * 
     * @param dialogTitle the new String for the title bar
     * @see JFileChooser#getDialogTitle
     */
    public void setDialogTitle(final String dialogTitle) {
        chooser.setDialogTitle(dialogTitle);
    }

    /**
     * Sets the type of this dialog. Use <code>OPEN_DIALOG</code> when you
     * want to bring up a file chooser that the user can use to open a file.
     * Use <code>SAVE_DIALOG</code> when you want to bring up a file
     * chooser that the user can use to save a file.
     * It is used only to set the <code>JButton</code>'s text (<i>Open</i>
     * or <i>Save</i>)
     *
     * @param dialogType The new value to use for the type this dialog
     *  (either <code>OPEN_DIALOG</code> or <code>SAVE_DIALOG</code>)
     * @see JFileChooser#getDialogType
     */
    public void setDialogType(final int dialogType) {
        chooser.setDialogType(dialogType);
    }

    public void setApproveButtonMnemonic(final char mnemonic) {
        // This overload only looks at the chooser's direct children and changes every button whose
        // text equals the approve text.
        Component[] comps = chooser.getComponents();
        for (Component com : comps) {
            if (com instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) com;
                if (Objects.equals(chooser.getApproveButtonText(), button.getText())) {
                    button.setMnemonic(mnemonic);
                }
            }
        }
    }

    public void setApproveButtonMnemonic(final int mnemonic) {
        // This overload searches depth-first through nested containers and changes only the first
        // matching button; nothing happens if no button matches.
        AbstractButton button = findButton(chooser);
        if (null != button) {
            button.setMnemonic(mnemonic);
        }
    }

    private AbstractButton findButton(final Container com) {
        // A match is checked before descending, so a matching button is returned without its
        // children being searched.
        Component[] comps = com.getComponents();
        for (Component comp : comps) {
            if (comp instanceof AbstractButton
                    && Objects.equals(chooser.getApproveButtonText(), ((AbstractButton) comp).getText())) {
                return (AbstractButton) comp;
            }
            if (comp instanceof Container) {
                AbstractButton o = findButton((Container) comp);
                if (null != o) {
                    return o;
                }
            }
        }
        return null;
    }

    public void setApproveButtonText(final String approveButtonText) {
        chooser.setApproveButtonText(approveButtonText);
    }

    public void setApproveButtonToolTipText(final String toolTipText) {
        chooser.setApproveButtonToolTipText(toolTipText);
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        chooser.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        chooser.addPropertyChangeListener(propertyName, listener);
    }

    public void addVetoableChangeListener(final VetoableChangeListener listener) {
        chooser.addVetoableChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        chooser.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        chooser.removePropertyChangeListener(propertyName, listener);
    }

    public void removeVetoableChangeListener(final VetoableChangeListener listener) {
        chooser.removeVetoableChangeListener(listener);
    }

    /** @see Component#setSize(Dimension) */
    public void setSize(final Dimension d) {
        chooser.setSize(d);
    }

    /** @see Component#setSize(int, int) */
    public void setSize(final int width, final int height) {
        chooser.setSize(width, height);
    }

    /**
     * @see Component#setPreferredSize(Dimension)
     */
    public void setPreferredSize(final Dimension preferredSize) {
        chooser.setPreferredSize(preferredSize);
    }

    /**
     * @see JFileChooser#getCurrentDirectory()
     * @return File
     */
    public File getCurrentDirectory() {
        return chooser.getCurrentDirectory();
    }

    public File generateEmptyFileNameForName(final String name) {
        return generateEmptyFileNameForName(name, "mrv");
    }

    public File generateEmptyFileNameForName(final String name, final String format) {
        File f = null;
        int i = 0;
        do {
            // The search starts at the current directory; for name "mol" and format "mrv" it tries
            // mol.mrv, then mol_(1).mrv, mol_(2).mrv and so on, and returns the first path that
            // does not exist.
            f = new File(getCurrentDirectory().getAbsolutePath(), name + intToFileNamePattern(i) + "." + format);
            ++i;
        } while (f.exists());
        return f;
    }

    private String intToFileNamePattern(final int i) {
        // Index zero gives no suffix, so the plain name is always tried first.
        if (0 == i) {
            return "";
        }
        return "_(" + i + ")";
    }

    public void addActionListener(final ActionListener listener) {
        chooser.addActionListener(listener);
    }

    /**
     * @see JFileChooser#setSelectedFile(File)
     * @param file
     */
    public void setSelectedFile(final File file) {
        //Hint: Remark is that the file extension for the combo box needed, to set the proper one.
        if (chooser.accept(file)) {
            chooser.setSelectedFile(file);
        } else {
            // Only this wrapper's registered filters are searched, in order, and the first one
            // that accepts the file becomes current.
            List<FileFilter> fs = getFileFilters();
            boolean found = false;
            for (int i = 0; i < fs.size() && !found; ++i) {
                FileFilter mff = fs.get(i);
                if (mff.accept(file)) {
                    chooser.setFileFilter(mff);
                    found = true;
                }
            }
            // The file is selected even when no filter accepts it; the current filter then stays
            // unchanged.
            chooser.setSelectedFile(file);
        }
    }

    public void setFragCount(final int fragCount) {
        // The old value is fixed at -1, so the event fires for any count except -1; equal old and
        // new values send no event.
        chooser.firePropertyChange("fragCountChange", -1, fragCount);
    }

    public Component getComponent() {
        return chooser;
    }

    public Container getParent() {
        return chooser.getParent();
    }

    public void approveSelection() {
        chooser.approveSelection();
    }

    public void cancelSelection() {
        chooser.cancelSelection();
    }

    public SaveStructureType getStructureType() {
        // Works only when the output accessory is installed; with an open accessory this cast
        // fails.
        return ((MoleculeFileChooserOutputAccessory) chooser.getAccessory()).getStructureType();

    }

    public SaveType getSaveType() {
        return ((MoleculeFileChooserOutputAccessory) chooser.getAccessory()).getSaveType();
    }

    public boolean isAppendPossible() {
        return ((MoleculeFileChooserOutputAccessory) chooser.getAccessory()).isAppendPossible();
    }

    public FileFilter getFileFilter() {
        return chooser.getFileFilter();
    }

    public List<FileFilter> getFileFilters() {
        // The live list is returned rather than a copy, so changes made through it change the
        // filters that later lookups see.
        return filters;
    }

    public int getFragCount() {
        return ((MoleculeFileChooserOutputAccessory) chooser.getAccessory()).getFragCount();
    }

    /**
     * If a registered MolFileFilter has the same format as the given one, that registered
     * filter is set; otherwise the given filter is set.
     * 
     * @param filter a FileFilter object
     */
    public void setFileFilter(final FileFilter filter) {
        // Keeps the registered instance selected when an equal-format filter is passed in, so the
        // combo box shows the entry it already lists.
        MolFileFilter presetFilter = foundSamePresetMolFileFilter(filter);
        if (presetFilter != null) {
            chooser.setFileFilter(presetFilter);
        } else {
            chooser.setFileFilter(filter);
        }
    }

    private MolFileFilter foundSamePresetMolFileFilter(final FileFilter filter) {
        MolFileFilter presetFilter = null;
        // A filter that is not a MolFileFilter gets no lookup and is set as given.
        if (filter instanceof MolFileFilter) {
            MolFileFilter mFilter = (MolFileFilter) filter;
            List<FileFilter> ffilters = getFileFilters();
            for (int i = 0; i < ffilters.size() && presetFilter == null; ++i) {
                // Every registered filter must be a MolFileFilter for this cast; the first one
                // with an equal format is used.
                MolFileFilter f = (MolFileFilter) filters.get(i);
                if (f.getFormat().equals(mFilter.getFormat())) {
                    presetFilter = f;
                }
            }
        }
        return presetFilter;
    }

    public void setPreferredSaveType(final SaveType saveType) {
        ((MoleculeFileChooserOutputAccessory) chooser.getAccessory()).setPreferredSaveType(saveType);
    }

    public void setAdvanced(final boolean advanced) {
        ((MoleculeFileChooserOutputAccessory) chooser.getAccessory()).setAdvanced(advanced);
    }

    public boolean isAdvanced() {
        return ((MoleculeFileChooserOutputAccessory) chooser.getAccessory()).isAdvanced();
    }

    public FileFilter getAcceptAllFileFilter() {
        return chooser.getAcceptAllFileFilter();
    }

    public void setAllMoleculeSelected() {
        // Works only when the input accessory is installed; a save chooser's output accessory
        // would fail this cast.
        MoleculeFileChooserInputAccessory accessory = (MoleculeFileChooserInputAccessory) chooser.getAccessory();
        accessory.setAllMoleculeSelected();
    }

    public void setSpecialMolecule(final boolean isSpecial) {
        // Like the other output-accessory methods, this needs the output accessory to be
        // installed.
        MoleculeFileChooserOutputAccessory accessory = (MoleculeFileChooserOutputAccessory) chooser.getAccessory();
        accessory.setSpecialMolecule(isSpecial);
    }

}
