/*
 * Loads molecule files along two paths and hands the result to the InputHandler. The instance path
 * shows a file chooser built by the factory, then records the chosen format, the file's global
 * properties and whether the user cancelled. The static path takes a known file and either shows
 * an InputChooser, when a parent component is given, or reads every record without asking. Both
 * paths put records in a map keyed by record index, clean in 2D the molecules whose dimension is
 * 0, and pass the map, a flag, the file and the global properties to the handler.
 */
package beldetia.common.swing.io.input;

import beldetia.common.swing.io.FileContentAdaptor;
import beldetia.common.swing.io.ui.AbstractFileChooserFactory;
import beldetia.common.swing.io.ui.MoleculeFileChooserComposit;
import beldetia.common.swing.io.ui.accessory.input.MoleculeFileChooserInputAccessory;
import beldetia.common.swing.io.util.CleanHelper;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.swing.modules.MolFileFilter;
import beldetia.marvin.io.MolImportHelper;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 *
 * Loads molecules from files, either through a file chooser created by the
 * factory or, for a given file, through an {@link InputChooser} dialog.
 * Molecules without coordinates are cleaned in 2D.
 *
 */
public class FileLoader {

	private static final String ALL_FILES = "AllFiles";

	private final AbstractFileChooserFactory factory;
    private final InputHandler handler;
    /**
     * Global properties of the file last read on the instance path, set in readAndCleanMolecules.
     */
    private MPropertyContainer mpc;
    private MoleculeFileChooserComposit chooser;

    /**
     * Stays null until a file is approved in the chooser; getFormat reports null as ALL_FILES.
     */
    private String format;

    private final FileContentAdaptor adaptor;
    /**
     * True after the chooser is closed without approval, false after an approved file has been
     * passed to the handler.
     */
    private boolean canceled;

	public FileLoader(AbstractFileChooserFactory chooserFactory, InputHandler handler,
                      FileContentAdaptor adaptor) {
		this.factory = chooserFactory;
        this.handler = handler;
        this.adaptor = adaptor;
	}

    /**
     * Without a parent, every record is read with opts, and the global properties come from a
     * second, separate open of the file in readGuiProperties, which does not use opts.
     */
    public static void openFile(FileContentAdaptor adaptor, File file, InputHandler handler, Component parent,
                                String opts, String cleanOpts) throws IOException {
        if(parent != null) {
            openFileWithDialog(adaptor, file, handler, parent, opts, cleanOpts);
        } else {
            handler.handleInput(adaptor, readAllFromFile(file, opts, cleanOpts),
                    true, file, readGuiProperties(file));
        }
    }

    private static void openFileWithDialog(FileContentAdaptor adaptor, File file, InputHandler handler, Component parent,
                                           String opts, String cleanOpts) throws IOException {
        InputChooser iaccessory =
                AbstractFileChooserFactory.buildChooserGUI(parent, file, true, false);
        iaccessory.setVisible(true);
        // getValue reports OK when the dialog was skipped for a file with exactly one molecule, so
        // such files load without a prompt; on cancel nothing is read.
        if(JOptionPane.OK_OPTION ==  iaccessory.getValue().intValue()) {
            doOpenFile(adaptor, file, handler, opts, iaccessory, cleanOpts);
        }
    }

    private static void doOpenFile(FileContentAdaptor adaptor, File file,
                            InputHandler handler, String opts,
                            MoleculeFileChooserInputAccessory iaccessory, String cleanOpts)
                            throws IOException {
        // The importer stays open until importStructures returns, because that method still reads
        // global properties from it after the records.
        try(MolImporter  mi = MolImportHelper.createMolImporter(file, opts)) {
            importStructures(adaptor, file, handler, iaccessory, mi, cleanOpts);
        }
    }

    private static void importStructures(FileContentAdaptor adaptor,  File file,
                                  InputHandler handler, MoleculeFileChooserInputAccessory iaccessory,
                                  MolImporter mi, String cleanOpts) throws IOException {
        // A null index array means read every record. In that case 0D records are cleaned after
        // reading.
        int[] importList = iaccessory.getSelectedStructureIndicies();
        Map<Integer, Molecule> importedMolecules = null;
        if(null == importList) {
            importedMolecules = readMolecules(mi);
            clean0DMolecules(importedMolecules, cleanOpts);
        } else {
            importedMolecules = readSelectedMoleculesFromFile(importList, mi, cleanOpts);
        }
        // The flag is true only when the dialog was actually shown and the view reports its
        // selection.
        handler.handleInput(adaptor, importedMolecules, iaccessory.isSelected(), file, mi.getGlobalProperties());
    }

    public void openFile(File cwd, Component parent, String cleanOpts) throws IOException  {
        chooser = factory.createFileChooser(cwd);
        if(chooser.showDialog(parent) == JFileChooser.APPROVE_OPTION) {
            selctedFileWasOKd(cleanOpts);
        }  else {
            canceled = true;
        }
    }

    /**
     *
     * Loads the molecules of the file selected in the chooser.
     */
    private void selctedFileWasOKd(String cleanOpts) throws IOException {
        // A null array means every record; this null check is also the flag passed to the handler.
        int[] ids = ((MoleculeFileChooserInputAccessory)chooser.getMoleculeFileChooserAccessory()).getSelectedStructureIndicies();
        File file = chooser.getSelectedFile();
        // Arguments are evaluated left to right, so readMolecules has already set mpc when that
        // field is read for the last argument.
        handler.handleInput(adaptor, readMolecules(ids, file, cleanOpts), null == ids, file, mpc);
        // If the handler throws, format and canceled keep their earlier values.
        setSelectedFormat();
        canceled = false;
    }

    private void setSelectedFormat() {
        FileFilter f = chooser.getFileFilter();
        if(f instanceof MolFileFilter) {
            MolFileFilter mff = (MolFileFilter) f;
            format = mff.getFormat();
        }  else {
            format = ALL_FILES;
        }
    }

    private Map<Integer, Molecule> readMolecules(int[] ids, File file, String cleanOpts) throws IOException {
	    MolImporter importer = null;
	    Map<Integer, Molecule > result = null;
	    try {
	        // Opened by absolute path without import options, unlike the static path.
	        importer = MolImportHelper.createMolImporter(file.getAbsolutePath());
	        result = readAndCleanMolecules(ids, importer, cleanOpts);
	    }  finally {
	        if(null != importer) importer.close();
	    }
	    return result;
	}

    private Map<Integer, Molecule> readAndCleanMolecules(int[] ids,
                                                         MolImporter importer, String cleanOpts)
                                                       		  throws IOException {
        Map<Integer, Molecule> result = null;
	    if(null == ids) {
	        result = readAllMolecules(importer);
	    } else {
	        result = readSelectedMolecules(ids, importer, cleanOpts);
	    }
	    // Must run before the importer is closed in readMolecules' finally block.
	    mpc = importer.getGlobalProperties();
	    // readAllMolecules does no cleaning, so this call is what cleans 0D records in the
	    // read-all branch.
	    clean0DMolecules(result, cleanOpts);
	    return result;
	}

	private static void clean0DMolecules(Map<Integer, Molecule> result, String clean2dOpts) {
	    Collection<Molecule> mols = result.values();
	    CleanHelper cleanHelper = CleanHelper.createNonInteractive();
	    for (Molecule mol : mols) {
	        // Only molecules with dimension 0 have no coordinates; 2D and 3D molecules keep
	        // theirs.
	        if(0 == mol.getDim()) {
                cleanHelper.clean(mol, clean2dOpts);
            }
	    }
        cleanHelper.close();
	}

	private static Map<Integer, Molecule> readSelectedMoleculesFromFile(int[] ids,
                                                                        MolImporter importer, String cleanOpts)
                                                                            throws IOException {
        HashMap<Integer, Molecule> result = new HashMap<>();
        for(int i = 0; i < ids.length; i++) {
            // Keys are file record indexes, so ids {2, 5} give keys 2 and 5, not 0 and 1.
            importer.seekRecord(ids[i], null);
            result.put(ids[i], importer.read());
            clean0DMolecules(result, cleanOpts);
        }
        return result;
    }

	private Map<Integer, Molecule> readSelectedMolecules(int[] ids, MolImporter importer, String cleanOpts)
				throws IOException {
        return readSelectedMoleculesFromFile(ids, importer, cleanOpts);
	}

    private Map<Integer, Molecule> readAllMolecules(MolImporter importer) {
	    return readMolecules(importer);
	}

	private static Map<Integer, Molecule> readAllFromFile(File file, String opts, String cleanOpts)
	                                                     throws IOException {
	    MolImporter importer = null;
	    HashMap<Integer, Molecule> result = null;
	    try {
	        importer = new MolImporter(file, opts);
	        result = readMolecules(importer);
            clean0DMolecules(result, cleanOpts);
	    }  finally {
	        if(null != importer) importer.close();
	    }
	    return result;
	}

    /**
     * Keys run from 0 in read order: a file with three records gives keys 0, 1 and 2, and an empty
     * file gives an empty map.
     */
    private static HashMap<Integer, Molecule> readMolecules(MolImporter importer) {
        final HashMap<Integer, Molecule> result = new HashMap<>();
	    int id = 0;
        for(Molecule mol : importer) {
            result.put(id, mol);
            id = id + 1;
        }
        return result;
    }

	/**
	 * Opens the file again only for its global properties, without import options.
	 */
	private static MPropertyContainer readGuiProperties(File file) throws IOException {
	    MPropertyContainer result = null;
	    MolImporter importer = null;
	    try {
	        importer = new MolImporter(file.getAbsolutePath());
	        result = importer.getGlobalProperties();
	    }  finally {
	        if(null != importer) importer.close();
	    }
	    return result;
	}

	public String getFormat() {
		// Before any approved selection, the format falls back to ALL_FILES.
		if( null == format ) {
			return ALL_FILES;
		}
		return format;
	}

	public boolean isCanceled() {
        return canceled;
    }
}
