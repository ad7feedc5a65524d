package beldetia.formats;

import beldetia.formats.service.AccordService;
import beldetia.formats.service.CxonService;
import beldetia.formats.service.PDBService;
import beldetia.formats.service.VmnService;
import beldetia.marvin.io.MRecordReader;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.MolImportModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.function.Function;

/**
 * A molecule file format: its name, description, file extensions, flags, and the modules that
 * read and write it.
 * <p>
 * The registry of formats is the table at the end of this class. A format's modules are found
 * by name when first used: either through a service interface of
 * {@code beldetia.formats.service}, whose implementation a format part lists in
 * {@code META-INF/services}, or by the class names of its import module, export module and
 * record reader. A format whose modules are not on the class path is still listed, and using
 * it throws {@link MolFormatException}. A format without a record reader is read by its import
 * module straight from the stream.
 */
public final class MFileFormat {

    /** The format can be written. */
    public static final long F_EXPORT = 0x1L;
    /** The format can be read. */
    public static final long F_IMPORT = 0x2L;
    /** The format is binary. */
    public static final long F_BINARY = 0x4L;
    /** The format is not offered in the file dialogs. */
    public static final long F_HIDDEN = 0x10L;
    /** The format holds molecules. */
    public static final long F_MOLECULE = 0x20L;
    /** The format holds reactions. */
    public static final long F_REACTION = 0x40L;
    /** Document or vector graphics format. */
    public static final long F_GRAPHICS = 0x100L;
    /** Image format. */
    public static final long F_IMAGE = 0x200L;
    /** The format stores atom coordinates, so 0D structures are cleaned before writing. */
    public static final long F_COORDINATES = 0x1000L;

    /**
     * Creates the record reader of a format for a stream.
     */
    @FunctionalInterface
    public interface RecordReaderFactory {
        MRecordReader create(MolInputStream mis, String opts) throws IOException;
    }

    private static final String IO = "beldetia.marvin.io.formats.";

    private final String name;
    private final String description;
    private final List<String> extensions;
    private final long flags;
    private final ModuleSource<MolImportModule> importModule;
    private final Function<String, ModuleSource<MolExportModule>> exportModule;
    private final RecordReaderFactory recordReader;

    private MFileFormat(String name, String description, String exts, long flags,
                        ModuleSource<MolImportModule> importModule,
                        Function<String, ModuleSource<MolExportModule>> exportModule,
                        RecordReaderFactory recordReader) {
        this.name = name;
        this.description = description;
        this.extensions = exts.isEmpty() ? List.of() : List.of(exts.split(" "));
        this.flags = flags | (importModule != null ? F_IMPORT : 0) | (exportModule != null ? F_EXPORT : 0);
        this.importModule = importModule;
        this.exportModule = exportModule;
        this.recordReader = recordReader;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The file extensions, without dots; the first is the default one.
     */
    public List<String> getExtensionList() {
        return extensions;
    }

    /**
     * The default file extension, or null.
     */
    public String getExtension() {
        return extensions.isEmpty() ? null : extensions.get(0);
    }

    /**
     * The flags ({@code F_...} constants) of the format.
     */
    public long getFlags() {
        return flags;
    }

    public boolean isImportable() {
        return (flags & F_IMPORT) != 0;
    }

    public boolean isExportable() {
        return (flags & F_EXPORT) != 0;
    }

    public boolean isBinary() {
        return (flags & F_BINARY) != 0;
    }

    /**
     * Creates a module that reads this format.
     *
     * @throws MolFormatException if the format cannot be read, or its module is not available
     */
    public MolImportModule createImportModule() throws MolFormatException {
        if (importModule == null) {
            throw new MolFormatException("Format " + name + " cannot be imported");
        }
        return available(importModule.get(), "import");
    }

    /**
     * Creates a module that writes this format.
     *
     * @param enc the output encoding, or null for the default
     * @throws MolFormatException if the format cannot be written, or its module is not
     *                            available
     */
    public MolExportModule createExportModule(String enc) throws MolFormatException {
        if (exportModule == null) {
            throw new MolFormatException("Format " + name + " cannot be exported");
        }
        MolExportModule m = available(exportModule.apply(enc).get(), "export");
        if (enc != null) {
            m.setEncoding(enc);
        }
        return m;
    }

    /**
     * Creates the record reader of this format for a stream.
     *
     * @return the reader, or null when the import module reads the stream itself
     */
    public MRecordReader createRecordReader(MolInputStream mis, String opts) throws IOException {
        return recordReader == null ? null : recordReader.create(mis, opts);
    }

    private <T> T available(T module, String what) throws MolFormatException {
        if (module == null) {
            throw new MolFormatException("The " + what + " module of format " + name
                    + " is not available");
        }
        return module;
    }

    @Override
    public String toString() {
        return name;
    }

    // Module lookup -------------------------------------------------------------------------

    /**
     * Gives a module, or null when it is not on the class path.
     */
    @FunctionalInterface
    private interface ModuleSource<T> {
        T get();
    }

    /**
     * The first implementation of a format service listed in {@code META-INF/services}; null
     * when none is listed or the listed class is not on the class path.
     */
    private static <S> S service(Class<S> type) {
        try {
            return ServiceLoader.load(type, MFileFormat.class.getClassLoader()).findFirst().orElse(null);
        } catch (ServiceConfigurationError e) {
            return null;
        }
    }

    private static <S, T> ModuleSource<T> fromService(Class<S> type, Function<S, T> create) {
        return () -> {
            S s = service(type);
            return s == null ? null : create.apply(s);
        };
    }

    /**
     * A new instance of the named class, or null when the class is not on the class path.
     */
    private static <T> ModuleSource<T> byName(Class<T> type, String className) {
        return () -> {
            try {
                return type.cast(Class.forName(className).getConstructor().newInstance());
            } catch (ClassNotFoundException e) {
                return null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + className, e);
            }
        };
    }

    private static Function<String, ModuleSource<MolExportModule>> exportByName(String className) {
        ModuleSource<MolExportModule> s = byName(MolExportModule.class, className);
        return enc -> s;
    }

    /**
     * A record reader of the named class, created with its (InputStream, String) constructor;
     * null when the class is not on the class path, so the import module reads the stream.
     */
    private static RecordReaderFactory readerByName(String className) {
        return (mis, opts) -> {
            try {
                return (MRecordReader) Class.forName(className)
                        .getConstructor(InputStream.class, String.class).newInstance(mis, opts);
            } catch (ClassNotFoundException e) {
                return null;
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getCause() instanceof IOException io ? io : new IOException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IOException("Cannot create " + className, e);
            }
        };
    }

    private static RecordReaderFactory readerFromService(Class<?> type, RecordReaderFactory f) {
        return (mis, opts) -> {
            if (service(type) == null) {
                throw new MolFormatException("The record reader of " + type.getSimpleName()
                        + " is not available");
            }
            return f.create(mis, opts);
        };
    }

    // The registry ---------------------------------------------------------------------------

    private static final List<MFileFormat> FORMATS = new ArrayList<>();

    private static MFileFormat add(String name, String desc, String exts, long flags,
                                   String pkg, String importClass, String exportClass,
                                   String readerClass) {
        return add(new MFileFormat(name, desc, exts, flags,
                importClass == null ? null : byName(MolImportModule.class, IO + pkg + importClass),
                exportClass == null ? null : exportByName(IO + pkg + exportClass),
                readerClass == null ? null : readerByName(IO + pkg + readerClass)));
    }

    private static MFileFormat add(MFileFormat f) {
        FORMATS.add(f);
        return f;
    }

    private static final long MOL = F_MOLECULE | F_COORDINATES;
    private static final long RXN = F_MOLECULE | F_REACTION | F_COORDINATES;
    private static final long LINE = F_MOLECULE | F_REACTION;
    private static final long IMG = F_IMAGE;

    static {
        // Formats read and written by the modules of this framework's format packages.
        add("mrv", "MRV document", "mrv", RXN,
                "mrv.", "MrvImport", "MrvExport", "MrvRecordReader");
        add("mol", "MDL Molfile", "mol mdl", MOL,
                "mdl.", "MolImport", "MolExport", "MolRecordReader");
        add("sdf", "MDL SDfile", "sdf sd", MOL,
                "mdl.", "MolImport", "MolExport", "MolRecordReader");
        add("rxn", "MDL Rxnfile", "rxn", RXN,
                "mdl.", "MolImport", "MolExport", "MolRecordReader");
        add("rdf", "MDL RDfile", "rdf", RXN,
                "mdl.", "MolImport", "MolExport", "MolRecordReader");
        add("rgf", "MDL Rgfile", "rgf", MOL,
                "mdl.", "MolImport", "MolExport", "MolRecordReader");
        add("smiles", "SMILES", "smiles smi", LINE,
                "smiles.", "SmilesImport", "SmilesExport", "SmilesRecordReader");
        add("cxsmiles", "Extended SMILES", "cxsmiles cxsmi", LINE,
                "smiles.", "SmilesImport", "SmilesExport", "SmilesRecordReader");
        add("smarts", "SMARTS", "smarts sma", LINE,
                "smiles.", "SmilesImport", "SmilesExport", "SmilesRecordReader");
        add("cxsmarts", "Extended SMARTS", "cxsmarts", LINE,
                "smiles.", "SmilesImport", "SmilesExport", "SmilesRecordReader");
        add("peptide", "Peptide sequence", "pep", F_MOLECULE,
                "peptide.", "PeptideImport", "PeptideExport", "PeptideRecordReader");
        add("abbrevgroup", "Abbreviated groups", "abbrevgroup", F_MOLECULE | F_HIDDEN,
                "abbrevgroup.", "AbbrevGroupImport", "AbbrevGroupExport", "AbbrevGroupRecordReader");
        add("inchi", "IUPAC InChI", "inchi", F_MOLECULE,
                "inchi.", "InChIImport", "InChIExport", "InChIRecordReader");
        add("inchikey", "IUPAC InChIKey", "inchikey", F_MOLECULE,
                "inchi.", null, "InChIExport", null);
        add("name", "IUPAC Name", "name", F_MOLECULE,
                "name.", "NameImport", "NameExport", "NameRecordReader");
        add("cdxml", "CDXML", "cdxml", RXN,
                "cdxml.", "CdxmlImport", "CdxmlExport", "CdxmlRecordReader");
        add("cdx", "CDX binary", "cdx", RXN | F_BINARY,
                "cdx.", "CDXImport", null, "CDXRecordReader");
        // Formats whose parts plug in through their service interface.
        add(new MFileFormat("cxon", "CXON", "cxon", RXN,
                fromService(CxonService.class, CxonService::createCxonImport),
                enc -> fromService(CxonService.class, s -> s.createCxonExport(enc)),
                readerFromService(CxonService.class,
                        (mis, opts) -> service(CxonService.class).createCxonRecordReader(mis, opts))));
        add(new MFileFormat("vmn", "VMN", "vmn", RXN | F_BINARY,
                fromService(VmnService.class, VmnService::createVmnImport),
                enc -> fromService(VmnService.class, s -> s.createVmnExport(enc)),
                readerFromService(VmnService.class,
                        (mis, opts) -> service(VmnService.class).createVmnRecordReader(mis, opts))));
        add(new MFileFormat("pdb", "Protein Data Bank", "pdb ent", MOL,
                fromService(PDBService.class, PDBService::createPDBImport),
                enc -> fromService(PDBService.class, s -> s.createPDBExport(enc)),
                readerFromService(PDBService.class,
                        (mis, opts) -> service(PDBService.class).createPDBRecordReader(mis, opts))));
        add(new MFileFormat("accord", "Accord", "", MOL | F_BINARY | F_HIDDEN,
                fromService(AccordService.class, AccordService::createAccordImport),
                null, null));
        // Image and graphics export, joined with the renderer.
        for (String img : new String[] {"png", "jpeg jpg", "bmp", "tiff tif", "ppm"}) {
            String n = img.split(" ")[0];
            add(new MFileFormat(n, n.toUpperCase() + " image", img, IMG | F_BINARY, null,
                    exportByName("beldetia.marvin.io.image.exporter.ImageExport"), null));
        }
        add("svg", "SVG image", "svg", IMG, "vectgraphics.", null, "SvgExport", null);
        add("pdf", "PDF document", "pdf", IMG | F_BINARY, "vectgraphics.", null, "PdfExport", null);
        add("emf", "Enhanced Metafile", "emf", IMG | F_BINARY, "vectgraphics.", null, "EmfExport", null);
    }

    /**
     * The known formats, in the order of the table.
     */
    static List<MFileFormat> getFormats() {
        return Collections.unmodifiableList(FORMATS);
    }

    /**
     * The SMARTS format.
     */
    public static final MFileFormat SMARTS =
            FORMATS.stream().filter(f -> f.name.equals("smarts")).findFirst().orElseThrow();
}
