package beldetia.common.swing.io.output;

import beldetia.common.swing.io.output.ui.SaveAsFileChooserFactory;
import beldetia.common.swing.io.output.ui.SaveFileChooserFactory;
import beldetia.common.swing.io.output.ui.ViewSaveFileChooserFactory;
import beldetia.common.swing.io.ui.AbstractFileChooserFactory;
import beldetia.common.swing.io.ui.MoleculeFileChooserComposit;
import beldetia.common.swing.io.ui.filefilter.MoleculeFilterUtil;
import beldetia.common.swing.io.util.FileUtil;
import beldetia.common.swing.io.util.SaveStructureType;
import beldetia.common.swing.io.util.SaveType;
import beldetia.common.util.BasicEnvironment;
import beldetia.common.util.ByteVector;
import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.swing.modules.MolFileFilter;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.view.MDocStorage;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Util class to save files from the View module.
 * <p>
 * More information about using this class:
 * <ol>
 * <li>Use a parameterized constructor to instantiate this class</li>
 * <li>Create a JFileChooser factory instance. This class will be used by
 * the FileSaver class if there is not a given file or if the future file name is "".
 * You can skip to initialize this variable the performSave(...) method will handle this the same way.</li>
 * <li>Call the performSave(...) method with the required parameters.</li>
 * <li>You should check the result returned by performSave(...) to see if the operation was succesfull.</li>
 * <li>getFile() method describes the file's name (and path) which used to store the output file.</li>
 * </ol>
 * 
 */
public class FileSaver {

    /**
     * Everyone need to know this file.
     */
    private File selectedFile;
    /**
     * This variable describes what kind of structure need to be saved.
     */
    private SaveStructureType structureType;
    /**
     * Type of file save. Append or overwrite.
     */
    private SaveType saveType;
    /**
     * This object can provide file choosers.
     */
    private AbstractFileChooserFactory fileChooserFactory;
    /**
     * The file chooser what we need to get around.
     */
    private MoleculeFileChooserComposit moleculeFileChooser;
    /**
     * we should know the current molecule group. Null if there is
     * not a selected range.
     */
    private Map<Integer, Molecule> moleculeMap;
    /**
     * And more important a molecule what we need to save!
     */
    private Molecule molecule;
    /**
     * The possible file filters.
     */
    private Collection<FileFilter> fileFilters;
    /**
     * Suppose that an extension was given.
     */
    private FileFilter fileFilter;
    /**
     * Forces showing the save as file chooser.
     */
    private final boolean forceSaveAs;
    /**
     * Export options passed to the export module.
     */
    private MPropertyContainer guiProperties;
    /**
     * If filechooser is a composit,
     * and more
     */
    private boolean advanced;
    /**
     * Determine the workflow. Are we viewing a group or a molecule?
     */
    private boolean viewWorkflow;
    /**
     * We need the storage handler when we are viewing a group.
     * Because we iterate over this group if we save the molecules.
     */
    private StorageHandler storageHandler;
    /**
     * Many things are using this variable when we are handling a
     * molecule record.
     */
    private MolExportModule molExportModule;
    /**
     * Parent component of the file chooser and of the error popup.
     */
    private Component parent;
    /**
     * Generating UTF-8 BOM marker?
     */
    private final WriteBOM writeBOM;
    /**
     * Describes the succeded operation as FileSaverResult. What do
     * the FileSaver producer do with the method's result (result status).
     */
    private FileSaveResult result;

    /**
     * Decides whether the UTF-8 byte order mark is written before a file's content.
     */
    public static enum WriteBOM {

        ON, OFF;

        private List<String> getFormatsForBOM() {
            return Arrays.asList("mrv", "cml", "mol", "rxn", "sdf", "rdf", "rgf");
        }

        boolean isBOMNeededFor(String format) {
            if (format == null) {
                return false;
            }

            // Lowercased, with a leading "cs" removed, and cut at the first ':' so that options do
            // not affect the check. Example: "CSMOL:V3" becomes "mol".
            String lcFormat = format.toLowerCase();
            if (lcFormat.startsWith("cs")) {
                lcFormat = lcFormat.substring(2);
            }

            if (lcFormat.contains(":")) {
                lcFormat = lcFormat.substring(0, lcFormat.indexOf(':'));
            }

            return getFormatsForBOM().contains(lcFormat);
        }
    }

    /**
     * Handle format string.
     */
    private static class GUISpecificExportOptions {

        /**
         * Set the exporter options specific for the GUI.
         * @param format file format
         * @return the String format with advanced options
         */
        private static String handleFormat(String format) {
            // Every mol variant except mol2 gets the strict option. Existing options are kept and
            // strict is appended. Without options the result is "mol:strict".
            if (format.startsWith("mol") && !format.startsWith("mol2")) {
                if (format.contains(":")) {
                    format += ",strict";
                } else {
                    format = "mol:strict";
                }
            } else if (format.equals("cxon")) {
                format += ":P";
            }
            return format;
        }
    }

    /**
     * Creates a new file saver class.
     * @param bom the {@link WriteBOM} constant to generate or not to generate BOM marker
     */
    public FileSaver(WriteBOM bom) {
        this(false, bom);
    }

    /**
     * Creates a new file saver class.
     * @param forceSaveAs do we suppose that we need to show a saveA 
     * _file chooser without any request?
     * @param bom the {@link WriteBOM} constant to generate or not to generate BOM marker
     */
    public FileSaver(boolean forceSaveAs, WriteBOM bom) {
        this.forceSaveAs = forceSaveAs;
        this.writeBOM = bom;
    }

    /**
     * Saves the molecule, showing a file chooser if needed.
     * @return the result of the save.
     */
    public FileSaveResult performSave(Molecule mol, File file,
            Map<Integer, Molecule> moleculeMap, Component parent, MPropertyContainer mpc, boolean advanced) throws IOException {
        this.moleculeMap = moleculeMap;
        this.molecule = mol;
        this.guiProperties = mpc;
        this.parent = parent;
        setAdvanced(advanced);
        this.selectedFile = file;
        createFileChooserFactory();
        initMoleculeFileChooser();
        try {
            // An IOException marks the result IO_ERROR and is then rethrown, so the caller sees
            // both.
            startSaveSequence();
        } catch (IOException ioe) {
            setResultIOError();
            throw ioe;
        }
        return result;
    }

    /**
     *
     * @return the selected file if the save succeeded, otherwise null.
     */
    public File getFile() {
        // Null unless the last save ended as SAVED, even though selectedFile may hold a chosen
        // path.
        return result == FileSaveResult.SAVED ? selectedFile : null;
    }

    private void startSaveSequence() throws IOException {
        // With no chooser the file is saved as given, overwriting it as one molecule, in the
        // format taken from its extension.
        if (moleculeFileChooser == null) {
            startSave(selectedFile, SaveStructureType.SINGLE_MOLECULE,
                    SaveType.OVERWRITE,
                    new MolFileFilter(MFileFormatUtil.getFormat(FileUtil.getExtension(selectedFile))),
                    MoleculeFilterUtil.getAllExportFileFilters());
        } else {
            switch (moleculeFileChooser.showDialog(parent)) {
                case JFileChooser.CANCEL_OPTION:
                    setResultCancelled();
                    break;
                case JFileChooser.APPROVE_OPTION:
                    // The chooser's advanced setting replaces the one passed in.
                    setAdvanced(moleculeFileChooser.isAdvanced());
                    startSave(moleculeFileChooser.getSelectedFile(),
                            moleculeFileChooser.getStructureType(),
                            moleculeFileChooser.getSaveType(),
                            moleculeFileChooser.getFileFilter(),
                            moleculeFileChooser.getFileFilters());
                    break;
                case JFileChooser.ERROR_OPTION:
                    setResultFileChooseError();
                    break;
                default:
                    setResultNotSaved();
                    break;
            }
        }
    }

    private void setResultCancelled() {
        result = FileSaveResult.CANCELLED;
    }

    private void setResultSaved() {
        result = FileSaveResult.SAVED;
    }

    private void setResultNotSaved() {
        result = FileSaveResult.NOT_SAVED;
    }

    private void setResultFileChooseError() {
        result = FileSaveResult.FILE_CHOOSE_ERROR;
    }

    private void setResultIOError() {
        result = FileSaveResult.IO_ERROR;
    }

    private void initMoleculeFileChooser() {
        if (null != fileChooserFactory) {
            moleculeFileChooser = fileChooserFactory.createFileChooser(selectedFile);
            moleculeFileChooser.setAdvanced(advanced);
            moleculeFileChooser.setFragCount(countFragmentsOfMolecule(molecule));
            if (null != fileFilter) {
                moleculeFileChooser.setFileFilter(fileFilter);
            }
            setSelectedFileNameToFileChooser(selectedFile);

            // On macOS the chooser is given a fixed preferred size of 600 by 550.
            if (BasicEnvironment.isMacOs()) {
                moleculeFileChooser.setPreferredSize(new Dimension(600, 550));
            }
        }
    }

    private void setSelectedFileNameToFileChooser(File file) {
        // In the view workflow a new name is generated from the source file's base name and
        // extension. The source file itself is never offered as the target.
        if (viewWorkflow && null != file && !file.getName().isEmpty()) {
            moleculeFileChooser.setSelectedFile(
                    moleculeFileChooser.generateEmptyFileNameForName(
                    FileUtil.getFileNameWithoutExtension(file.getName()),
                    FileUtil.getExtension(file.getName())));
        } else if (null != file && (file.isDirectory() || file.getPath().isEmpty())) {
            if (fileFilter == null) {
                moleculeFileChooser.setSelectedFile(moleculeFileChooser.generateEmptyFileNameForName("untitled_molecule_file"));
            } else {
                moleculeFileChooser.setSelectedFile(moleculeFileChooser.generateEmptyFileNameForName("untitled_molecule_file",
                        ((MolFileFilter) fileFilter).getExtension()));
            }
        } else if (null != moleculeMap && !moleculeMap.isEmpty()) {
            moleculeFileChooser.setSelectedFile(file);
        } else {
            moleculeFileChooser.setSelectedFile(file);
        }
    }

    private void createFileChooserFactory() {
        // Forced save-as and the view workflow drop the molecule map. This makes
        // overwriteSingleFile rewrite the whole file instead of one record.
        if (forceSaveAs) {
            // we need to show the save as popup window
            fileChooserFactory = new SaveAsFileChooserFactory(molecule);
            moleculeMap = null;
        } else if (null == fileChooserFactory && viewWorkflow) {
            // we don't have a given file chooser factory and 
            // we are viewing a storage group ==> we need to show a view save popup
            fileChooserFactory = new ViewSaveFileChooserFactory(molecule);
            moleculeMap = null;
        } else if (null == fileChooserFactory) {
            // we don't have a given file chooser factory
            if (null != selectedFile && !selectedFile.isDirectory()
                    && !selectedFile.getName().isEmpty()) {
                // An existing file with more than one molecule in the map still asks the user
                // whether to overwrite or append.
                if (null != moleculeMap && moleculeMap.size() > 1) {
                    // we have a file, and we have a molecule group,
                    // so the user wants to overwrite or append
                    // a molecule on that.
                    fileChooserFactory = new SaveAsFileChooserFactory(molecule);
                } else {
                    // only one molecule or it just wants to overwrite the structure
                    fileChooserFactory = null; /* no file chooser , overwrite silently */ 
                }
            } else {
                // it seems that the selectedFile parameter was not initialized
                // we have no selected file, so we need to create a save as frame
               fileChooserFactory = new SaveFileChooserFactory(molecule);
            }//if
        }//if
    }

    private void startSave(File selectedFile, SaveStructureType structureType, SaveType saveType, FileFilter fileFilter, Collection<FileFilter> fileFilters) throws IOException {
        // When the save is refused, the result is FILE_CHOOSE_ERROR and nothing is written.
        if (checkSaveIsPossible(selectedFile)) {
            setupSave(selectedFile, structureType, saveType, fileFilter, fileFilters);
            save();
            setResultSaved();
        } else {
            setResultFileChooseError();
        }//if
    }

    private void save() throws IOException {
        if (SaveType.OVERWRITE == saveType) {
            overwrite();
        } else if (SaveType.APPEND == saveType) {
            append();
        }//if
    }

    private void append() throws IOException {
        if (SaveStructureType.MULTIPLE_FILE == structureType) {
            appendMultipleFile();
        } else {
            appendSingleFile();
        }
    }

    // START APPEND FILE 
    private void appendSingleFile() throws IOException {
        if (!viewWorkflow) {
            appendSingleFile(selectedFile, molecule);
        } else {
            appendSingleFileCached(selectedFile, storageHandler.iterator());
        }
    }

    private void appendSingleFileCached(File file, Iterator<Molecule> iterator) throws IOException {
        while (iterator.hasNext()) {
            // Writes up to 100 storage molecules per pass. Each pass is a separate insert before
            // the current last record.
            appendSingleFile(file, cacheMols(iterator));
        }
    }

    /**
     * Writes the byte[] bytes to the file fc from the pos position.
     * The bytes will be overwritten if there is not a free space.
     *
     * @param fc
     * @param pos
     * @param bytes
     * @throws IOException
     */
    private void writeBytesToPosition(FileChannel fc, long pos, byte[] bytes) throws IOException {
        final ByteBuffer bb = ByteBuffer.wrap(bytes);
        fc.write(bb, pos);
    }

    /**
     * This is the tough part.
     *
     * From: inclusive
     * To: exclusive
     *
     * @param from
     * @param to
     * @param size
     * @throws IOException
     */
    private void moveDataBackwardInFile(long from, long to, long size, FileChannel fc) throws IOException {
        // Copies from front to back. This only works because "to" is never above "from": each
        // block is read before any write can reach it.
        ByteBuffer bb = ByteBuffer.allocate(1024);
        int read = 0;
        long i = 0;
        while (i < size) {
            read = fc.read(bb, from + i);
            bb.flip();
            long left = read;
            do {
                // A channel write may transfer fewer bytes than asked, so the loop repeats until
                // the whole block is written. The target offset moves along by what is already
                // written.
                left -= fc.write(bb, to + i + read - left);
            } while (0 != left);
            bb.clear();
            i += read;
        }//while
    }

    /**
     * From: inclusive
     * To: exclusive
     *
     * @param from
     * @param to
     * @param size
     * @param fc
     * @throws IOException
     */
    private void moveDataForwardInFile(long from, long to, long size, FileChannel fc) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(1024);
        // Starts at the last block of the region so the tail is copied first. A copy from front to
        // back onto an overlapping later range would overwrite bytes not yet read. Example: size
        // 3000, buffer 1024, so the first block read is from + 1976.
        long i = bb.limit() > size ? from : from + size - bb.limit();
        long read = 0;
        while (i >= from) {
            read = readAsMuchAsPossible(fc, bb, i);
            bb.flip();
            // An empty read leaves nothing to write, so the write loop has to start with zero
            // bytes left.
            long left = (bb.limit() == 0) ? 0 : read;
            do {
                // On failure, 0 is returned, otherwise up to bb.remaining()
                // bytes are transferred.
                left -= fc.write(bb, to + i - from + read - left);
            } while (0 != left);
            bb.clear();
            // The next step back would go below "from". The buffer shrinks to the bytes still
            // unmoved between "from" and i, and the last pass reads them from "from". Example: i =
            // from + 400 with a 1024 buffer reads the 400 bytes at "from" next.
            if (i > from && i - read < from) {
                //Elkerultuk a tullepest,
                bb = ByteBuffer.allocate((int) (i - from));
                i = from;//mostmar ha kisebb lesz i, akkor vege a ciklusnak.
            } else {
                i -= read;
            }
        }//while
    }

    private long readAsMuchAsPossible(FileChannel fc, ByteBuffer bb, long pos) throws IOException {
        long read = 0;
        // Reads no further than the buffer limit or the end of the file, whichever comes first.
        final long maxReadable = bb.limit() < fc.size() - pos ? bb.limit() : fc.size() - pos;
        while (maxReadable - read > 0) {
            read += fc.read(bb, pos + read);
        }
        // Returns at least 1 even when nothing can be read at pos. This keeps the caller's "i -=
        // read" moving.
        return 0 >= maxReadable ? 1 : maxReadable;
    }

    /**
     * Finds the the starting position of last record in the file.
     * @param file
     * @return the position of the last record in the file.
     * @throws IOException
     */
    private long findLastPosition(File file) throws IOException {
        // -1 is returned when the importer reaches the end without reading a record.
        long result = -1;
        try (MolImporter importer = new MolImporter(file.getAbsolutePath())) {
            while (!importer.isEndReached()) {
                result = importer.tell();
                importer.skipRecord();
            }//while
        }
        return result;
    }

    private byte[] moleculeRecordToByteArray(Molecule... frags) throws IOException {
        ByteVector result = new ByteVector();
        // The export module is created once and reused until the end of this saver's life. Later
        // files keep the format of the first one.
        createExportModule(selectedFile);
        for (Molecule m : frags) {
            Object converted = molExportModule.convert(m);
            byte[] bytes = convertMixedObjectToByteArray(converted);
            result.addAll(bytes);
        }
        return result.toArray();
    }
    // END APPEND SINGLE FILE

    private void appendMultipleFile() throws IOException {
        if (!viewWorkflow) {
            appendFiles(
                    Arrays.asList(generateFragmentsOfMolecule(molecule)).iterator(),
                    FileUtil.getFileList(selectedFile.getAbsolutePath(), countFragmentsOfMolecule(molecule)).iterator());
        } else {
            appendFiles(
                    storageHandler.iterator(),
                    FileUtil.getFileList(selectedFile.getAbsolutePath(), storageHandler.size()).iterator());
        }
    }

    private void appendFiles(Iterator<Molecule> molIterator, Iterator<File> fileIterator) throws IOException {
        while (molIterator.hasNext() && fileIterator.hasNext()) {
            appendSingleFile(fileIterator.next(), molIterator.next());
        }
    }

    private Molecule[] generateFragmentsOfMolecule(Molecule... mols) {
        List<Molecule> result = new ArrayList<>();
        for (Molecule m : mols) {
            // The fragments come from a clone, so the caller's molecule stays unchanged.
            Molecule[] fragments = m.clone().findFrags(Molecule.class, 1);
            copySetsToFragments(m, fragments);
            result.addAll(Arrays.asList(fragments));
        }
        return result.toArray(new Molecule[0]);
    }

    /**
     * Each fragment gets its own document that copies the sets of the original document. Molecules
     * without a document are skipped.
     */
    private void copySetsToFragments(Molecule m, Molecule[] fragments) {
        if (m.getDocument() != null) {
            for (Molecule f : fragments) {
                MDocument md = new MDocument(f);
                md.cloneSets(m.getDocument());
            }
        }
    }

    private void appendSingleFile(File file, Molecule... molecules) throws IOException {
        if (file.exists()) {
            final byte[] bytes = structureToByteArray(molecules);
            // Offset where the last record starts. The new bytes go in there, and that record plus
            // anything after it shifts forward. Stays -1 if the importer reads no record.
            final long lastPos = findLastPosition(file);
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "rw");
                //Tegyunk bele megfelelo mennyisegu helyet.
                long length = raf.length();
                // The file is grown first so the shifted tail has room past the old end.
                raf.setLength(length + bytes.length);
                // The tail is moved before the new bytes are written. Writing first would
                // overwrite the bytes still to be moved.
                moveDataForwardInFile(lastPos, lastPos + bytes.length, length - lastPos, raf.getChannel());
                writeBytesToPosition(raf.getChannel(), lastPos, bytes);
                // Sets the final length again after the channel writes.
                raf.setLength(length + bytes.length);
            } finally {
                closeRandomAccessFile(raf);
            }
        } else {
            overwriteWholeFile(file, molecules);
        }//if
    }

    private void overwrite() throws IOException {
        if (SaveStructureType.MULTIPLE_FILE == structureType) {
            overwriteMultipleFiles();
        } else {
            overwriteSingleFile();
        }
    }

    private void overwriteSingleFile() throws IOException {
        // One record is rewritten in place only for an existing file with exactly one mapped
        // molecule outside the view workflow. Every other case rewrites the whole file.
        if (selectedFile.exists() && null != moleculeMap
                && moleculeMap.size() == 1 && !viewWorkflow) {
            // single file and single structure
            overwriteRecord();
        } else {
            // if we have a group that means we need
            // to remake the file, because we don't know where is the
            // original RECORD-s and how big they are
            overwriteWholeFile();
        }
    }

    private void overwriteMultipleFiles() throws IOException {
        if( viewWorkflow ){
            overwriteMultipleFiles(
                FileUtil.getFileList( selectedFile.getAbsolutePath(), storageHandler.size() ).iterator(),
                storageHandler.iterator());
        } else {
            overwriteMultipleFiles(
                FileUtil.getFileList( selectedFile.getAbsolutePath(), countFragmentsOfMolecule(molecule) ).iterator(),
                Arrays.asList( generateFragmentsOfMolecule(molecule) ).iterator());
        }//if
    }

   private void overwriteMultipleFiles(Iterator<File> fileIteratr, Iterator<Molecule> molIterator) throws IOException {
        // Stops at the shorter of the two lists, so extra files or molecules are ignored.
        while( fileIteratr.hasNext() && molIterator.hasNext() ){
            overwriteWholeFile(fileIteratr.next(), molIterator.next());
        }//while
    }

    private int countFragmentsOfMolecule( Molecule... mols ){
        int result = 0;
        for( Molecule m: mols ){
            // Counts the fragments on a clone, so the caller's molecule is not changed by the
            // count.
            result += m.clone().getFragCount(1);
        }//for
        return result;
    }

    /**
     * Overwrites only the selected molecule.
     * If the space which we need differ from the available one as result
     * we must make sure that the next RECORD will be intact.
     *
     * @throws IOException
     */
    private void overwriteRecord() throws IOException {
        createExportModule(selectedFile);
        byte[] bytes = structureToByteArray(molecule);
        // Index of the only map key. The size check before this call ensures the map holds
        // exactly one entry.
        long begin = seekStartPositionOfRecord(selectedFile, getIndex());
        // The start of the next record marks the end of the edited one. When the edited record is
        // the last one, this returns that record's own start, so sizeWeHave becomes 0.
        long end = seekStartPositionOfRecord(selectedFile, getIndex() + 1);
        //From exclusive
        long sizeWeHave = end - begin;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(selectedFile, "rw");
            long oldFileSize = raf.length();
            //From inclusive
            long newFileSize = calcNewFileSize(bytes.length, sizeWeHave, raf.length());
            // Three cases by size. A smaller new record is written first and the tail is pulled
            // back. A larger one is written after the tail has been pushed forward. An equal one
            // is written in place.
            if (sizeWeHave > bytes.length) {
                // biger space than we need
                handleBigerSpace(bytes, begin, end, raf, oldFileSize, newFileSize);
            } else if (sizeWeHave < bytes.length) {
                // smaller space than we need
                handleSmallerSpace(bytes, begin, end, raf, oldFileSize, newFileSize);
            } else {
                // same size
                handleSameSize(bytes, begin, raf);
            }//if
        } finally {
            closeRandomAccessFile(raf);
        }
    }
    /**
     *Creates the export module if it was not created before.
     * If export module was creaded before and it is not null, 
     * then the existing module will be used in export process.
     * 
     * @param file
     * @throws MolExportException 
     */
    private void createExportModule( File file ) throws MolExportException{
           if( null == molExportModule && file != null ){
                String format = getFormat(file);
                // For mrv output the isSketcher property is set to null on the shared properties
                // before they are cloned for the module.
                if (guiProperties != null && format.startsWith("mrv")) {
                    guiProperties.set("isSketcher", null);
                }

                format = GUISpecificExportOptions.handleFormat(format);

                molExportModule = MFileFormatUtil.createExportModule(format, "UTF-8");
                molExportModule.open(format, (null != guiProperties) ? (MPropertyContainer) guiProperties.clone() : null);
            } else if( null == file ) {
                // A null file is refused only when no module exists yet. An existing module is
                // reused for any file.
                throw new IllegalArgumentException("We can not produce an export module with a null file.");
            }//if
    }
    
    private void closeRandomAccessFile( RandomAccessFile raf ) throws IOException{
        if( null != raf ){
            // Forces data and metadata to disk and then closes both the channel and the file, even
            // if syncing fails.
            try(RandomAccessFile file = raf;
                FileChannel fc = raf.getChannel()){
                fc.force(true);
                raf.getFD().sync();
            }//try
        }//if
    }
    
    private byte[] structureToByteArray(Molecule... mols) throws IOException {
        // Outside the view workflow, MULTIPLE_MOLECULE splits the first molecule into fragments,
        // and each fragment becomes its own record.
        if (SaveStructureType.MULTIPLE_MOLECULE == structureType && !viewWorkflow) {
            return moleculeRecordToByteArray(mols[0].findFrags(Molecule.class,1));
        }
        return moleculeRecordToByteArray(mols);
    }

    /**
     * The easiest case.
     * Overwrite the file.
     *
     * @param bytes
     * @param begin
     * @param raf
     * @throws IOException
     */
    private void handleSameSize(byte[] bytes, long begin, RandomAccessFile raf) throws IOException {
        writeBytesToPosition(raf.getChannel(), begin, bytes);
    }

    /**
     * This time we need to move the RECORD-s after the edited RECORD.
     *
     * @param bytes
     * @param begin
     * @param end
     * @param raf
     * @param oldFileSize
     * @param newFileSize
     * @throws IOException
     */
    private void handleSmallerSpace(byte[] bytes, long begin, long end, RandomAccessFile raf, long oldFileSize, long newFileSize) throws IOException {
        // The file grows before the tail moves forward, so the channel has room past the old end.
        raf.setLength(newFileSize);
        // The tail is moved before the new bytes are written, which would otherwise overwrite the
        // start of the tail.
        moveDataForwardInFile(end, begin + bytes.length, oldFileSize - end, raf.getChannel());
        writeBytesToPosition(raf.getChannel(), begin, bytes);
        raf.setLength(newFileSize);
    }

    /**
     * General moving backward. On the end we must truncate the file with the
     * size difference.
     *
     * @param bytes
     * @param begin
     * @param end
     * @param raf
     * @param oldFileSize
     * @param newFileSize
     * @throws IOException
     */
    private void handleBigerSpace(byte[] bytes, long begin, long end, RandomAccessFile raf, long oldFileSize, long newFileSize) throws IOException {
        // Writing first is possible here because the new bytes fit inside the old record, so they
        // never reach the tail not yet moved.
        writeBytesToPosition(raf.getChannel(), begin, bytes);
        moveDataBackwardInFile(end, begin + bytes.length, oldFileSize - end, raf.getChannel());
        // Trims the bytes left at the old end after the tail moved back.
        raf.setLength(newFileSize);
    }

    private long calcNewFileSize(long sizeWeNeed, long sizeWeHave, long fileSize) {
        return (fileSize - (sizeWeHave - sizeWeNeed));
    }

    private int getIndex() {
        Collection<Integer> keys = moleculeMap.keySet();
        Iterator<Integer> it = keys.iterator();
        if (it.hasNext()) {
            return it.next();
        }
        return -1;
    }

    /**
     * Destroy everything and make a file.
     * This time we are overwriting the whole file. It seems easier
     * then determine how much space we have for one overwrite.
     * 
     * @param mols
     * @throws IOException something is can't be done in reading or writing
     */
    private void overwriteWholeFile(File file, Molecule... mols) throws IOException {
        createExportModule(file);

        ByteVector byteVector = new ByteVector();
        // The header from open, then the records, then the footer from close make up one complete
        // document.
        byteVector.addAll(convertMixedObjectToByteArray(molExportModule.open(getFormat(file),
                (null != guiProperties) ? (MPropertyContainer) guiProperties.clone() : null)));
        byteVector.addAll(moleculeRecordToByteArray(mols));
        byteVector.addAll(convertMixedObjectToByteArray(molExportModule.close()));
        overwriteWholeFile(file, byteVector.toArray());
    }

    private String getFormat(File file) {
        // The chosen filter's format wins. Next comes the format the importer detects in an
        // existing file, and last the bare extension for a new file.
        if (fileFilters.contains(fileFilter)) {
            return ((MolFileFilter)fileFilter).getFormat();
        } else if (file.exists()) {
            return getFileFormatByImporter(file);
        } else {
            // NB: we create a new file
            return FileUtil.getExtension(file);
        }
    }

    private String getFileFormatByImporter(File file) {
        String format = null;
        try (MolImporter importer = new MolImporter(file.getAbsolutePath())) {
            format = importer.getFormat();
        } catch (IOException e) {
        }
        return newFormatFound(format);
    }

    /**
     * Also replaces the current filter with the one matching the detected format.
     */
    private String newFormatFound(String format) {
        if (null == format) {
            fileFilter = getSpecificFilter("mol.mrv");
        } else {
            fileFilter = getSpecificFilter("mol." + format);
        }
        return ((MolFileFilter)fileFilter).getFormat();
    }
    
    private FileFilter getSpecificFilter( String fileName ){
        File f = new File( fileName );
        // A filter is matched by a dummy name with the format as its extension. When no filter
        // accepts the name, the search restarts with "mol.mrv". It never ends if no filter accepts
        // that name either.
        for( FileFilter filter: fileFilters ){
            if( filter.accept( f ) ){
                return filter;
            }//if
        }//for
        // default:
        return getSpecificFilter( "mol.mrv" );
    }//getSpecificFilter

    private void overwriteWholeFile(File file, byte[] bytes) throws IOException {
        try (FileOutputStream foos = new FileOutputStream(file)) {
            // The byte order mark goes before any content.
            writeBOMIfNeeded(foos);
            foos.write(bytes);
            foos.flush();
        }//try
    }

    private void overwriteWholeFile() throws IOException {
        if (!viewWorkflow) {
            if (SaveStructureType.MULTIPLE_MOLECULE == structureType) {
                overwriteWholeFile(selectedFile, generateFragmentsOfMolecule(molecule));
            } else {
                overwriteWholeFile(selectedFile, molecule);
            }
        } else {
            overwriteWholeFileCached(selectedFile, storageHandler.iterator());
        }//if
    }

    /**
     * Meant to minimize memory usage.
     *
     * @param iterator
     */
    private void overwriteWholeFileCached(File file, Iterator<Molecule> iterator) throws IOException {
        createExportModule(file                 );
        try( FileOutputStream fos = new FileOutputStream(file) ){
            writeBOMIfNeeded(fos);
            fos.write(convertMixedObjectToByteArray(
                    molExportModule.open(getFormat(file),
                    (null != guiProperties) ? (MPropertyContainer)guiProperties.clone() : null)));
            fos.flush();
            // Writes the records 100 molecules at a time, so the whole storage is never held as
            // one array.
            while (iterator.hasNext()) {
                //Elmentuk az aktualis logikai molekulat. 
                fos.write(moleculeRecordToByteArray(cacheMols(iterator)));
                fos.flush();
            }//while
            fos.write(convertMixedObjectToByteArray(molExportModule.close()));
            fos.flush();
        }
    }

    private void writeBOMIfNeeded(FileOutputStream fos) throws IOException {
        // Decides on the current filter's format, not on the file's extension.
        if (WriteBOM.ON.equals(writeBOM) && writeBOM.isBOMNeededFor(getFormat())) {
            // UTF-8 byte order mark
            fos.write(0xEF);
            fos.write(0xBB);
            fos.write(0xBF);
        }//if
    }

    private Molecule[] cacheMols(Iterator<Molecule> iterator) {
        // Batch size for the storage workflows. The last batch may be smaller.
        final int cacheSize = 100;
        List<Molecule> mols = new ArrayList<>();
        while (mols.size() < cacheSize && iterator.hasNext()) {
            mols.add(iterator.next());
        }
        return mols.toArray(new Molecule[0]);
    }

    private byte[] convertMixedObjectToByteArray(Object exportObject) throws IOException {
        byte[] bytes = null;

        // Export output may be bytes, a UTF-8 string or a serialized Image. Null gives no bytes.
        // Any other type returns null.
        if (exportObject instanceof byte[]) {
            bytes = (byte[]) exportObject;
        } else if (exportObject instanceof String) {
            bytes = stringConvert((String) exportObject);
        } else if (exportObject instanceof Image) {
            bytes = objectConvert(exportObject);
        } else if (null == exportObject) {
            bytes = new byte[0];
        }

        return bytes;
    }

    private byte[] objectConvert(Object exportObject) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(exportObject);
            oos.flush();
        }
        return baos.toByteArray();
    }

   private byte[] stringConvert(String exportObject) throws UnsupportedEncodingException {
        return exportObject.getBytes(StandardCharsets.UTF_8);
    }

    private void setupSave(File selectedFile, SaveStructureType structureType, SaveType saveType, FileFilter fileFilter, Collection<FileFilter> fileFilters) {
        this.selectedFile = selectedFile;
        this.structureType = structureType;
        // A file that does not exist is always written as a new file, whatever save type was asked
        // for. Multiple-file saves keep their chosen type, and each missing part file falls back
        // to overwrite in appendSingleFile.
        if (!this.selectedFile.exists() && structureType != SaveStructureType.MULTIPLE_FILE) {
            this.saveType = SaveType.OVERWRITE;
        } else {
            this.saveType = saveType;
        }//if
        this.fileFilter = fileFilter;
        this.fileFilters = fileFilters;
    }

    private boolean checkSaveIsPossible(File file) {
        boolean result = true;

        // In the view workflow, choosing the source file itself is refused. selectedFile is
        // cleared and the save stops.
        if (viewWorkflow && selectedFile != null && selectedFile.equals(file)) {
            JOptionPane.showMessageDialog(parent, "You can not overwrite the source file.", "Save error", JOptionPane.ERROR_MESSAGE);
            this.selectedFile = null;
            result = false;
        }

        return result;
    }

    /**
     * RECORD pozicioja.
     * 
     * @param index of desired record, counted from 0 and without the containers
     * (if any) in the file.
     * @return 
     */
    private long seekStartPositionOfRecord(File file, int index) throws IOException {
        int counter = 0;
        long result = 0;
        try (MolImporter importer = new MolImporter(file.getAbsolutePath())) {
            // Returns the start of record "index". If the file has fewer records, it returns the
            // start of the last record, or 0 when there are none.
            while (counter <= index && !importer.isEndReached()) {
                result = importer.tell();
                ++counter;
                importer.skipRecord();
            }
        }
        return result;
    }

    public boolean isAdvanced() {
        return advanced;
    }

    public void setAdvanced(boolean advanced) {
        this.advanced = advanced;
    }

    /**
     * Used by the browser window / storage view.
     *
     * @param storageHandler
     * @param destination
     * @param parent
     * @param mpc
     * @return the result of the save.
     */
    public FileSaveResult saveStorage(StorageHandler storageHandler, File destination, Component parent, MPropertyContainer mpc) throws MDocStorage.RecordUnavailableException, IOException {
        this.storageHandler = storageHandler;
        this.molecule = buildMol(storageHandler);
        this.selectedFile = destination;
        this.parent = parent;
        this.guiProperties = mpc;
        this.viewWorkflow = true;
        createFileChooserFactory();
        initMoleculeFileChooser();
        try {
            startSaveSequence();
        } catch (IOException ioe) {
            setResultIOError();
            throw ioe;
        }
        return result;
    }

    private Molecule buildMol(StorageHandler storageHandler) throws MDocStorage.RecordUnavailableException, IOException {
        // An empty storage gives a null molecule, and one record gives its primary molecule.
        if (storageHandler.size() == 0) {
            return null;
        } else if (storageHandler.size() == 1) {
            return storageHandler.getRelativeDocument(0).getPrimaryMolecule();
        } else {
            // placeholder molecule with two fragments standing for the group
            Molecule m = new Molecule();
            m.add(new MolAtom(1));
            m.add(new MolAtom(2));
            return m;
        }
    }

    /**
     * Sets the file chooser factory. Default file chooser will be used if
     * factory is not set.
     * @param factory <code>AbstractFileChooserFactory</code>
     */
    public void setFileChooserFactory(AbstractFileChooserFactory factory) {
        fileChooserFactory = factory;
    }

    /**
     * Specifies the initial format for the saved file format.
     * When this method is not used, MRV is the default value.
     * 
     * @param fmt the format to be used for initializing the  
     *        FileChooser's fileFilter.
     */
    public void setFormat(String fmt) {
        // Null or empty selects mrv. Any other value is resolved through
        // MFileFormatUtil.getFormat.
        if (null != fmt && !"".equals(fmt)) {
            fileFilter = new MolFileFilter(MFileFormatUtil.getFormat(fmt));
        } else {
            fileFilter = new MolFileFilter("mrv");
        }
    }
    
    /**
     * Returns the selected save format.
     * @return MRV by default.<br>
     */
    public String getFormat() {
        return null == fileFilter ? "mrv" : ((MolFileFilter)fileFilter).getFormat();
    }
}
