/*
 * Runs the standardizer from the command line. main parses the options and sets up logging, then
 * builds a configuration from an XML file or an action string and opens one importer per input, or
 * a single importer on standard input. run drains results from InternalStandardizerRunner and
 * writes each molecule through export to a shared MolExporter. On a per-molecule failure, the
 * error flags decide whether to stop, skip the molecule, write an empty molecule or write the
 * original one. run closes the exporter and every importer before any exit that it triggers
 * itself.
 */
package beldetia.standardizer;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFileHandler;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.MRecordReader;
import beldetia.marvin.io.MolExportException;
import beldetia.sss.search.MoleculePropertiesUtil;
import beldetia.standardizer.actions.StereoCleanAction;
import beldetia.standardizer.concurrent.InternalStandardizerRunner;
import beldetia.standardizer.concurrent.NumberedStandardizerResult;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.struc.Molecule;
import beldetia.util.logging.CustomFormatter;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;
import com.beldetia.version.VersionInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandardizerCLI {

    /**
     * Printed to standard error by run when a non-license exception stops processing and no --log
     * path was given.
     */
    private static final String CRITICAL_ERROR_MESSAGE =
            "ERROR: An error occurred during standardization. Use \"--log <filepath>\" option to log error message!\n" +
                    "Use the --ignore-error option to ignore configuration and input file related errors.";

    /**
     * Printed instead of CRITICAL_ERROR_MESSAGE when --log was given, so the user is sent to the
     * log file for the stack trace.
     */
    private static final String CRITICAL_ERROR_WITH_LOG_MESSAGE =
            "ERROR: An error occurred during standardization, check the log for details.\n" +
                    "Use the --ignore-error option to ignore configuration and input file related errors.";

    /**
     * Property set on the empty or original molecule that is written in place of a failed result;
     * it holds the exception message, so the output record shows why it was not standardized.
     */
    private static final String EXCEPTION_PROPERTY_NAME = "STANDARDIZER_EXCEPTION";

    /**
     * Declared before HELP_TEXT and the static block on purpose: static initializers run in
     * textual order, so moving this field below them would splice "null" into the help strings.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Printed by main when there are no arguments or -h is given; the version and build year are
     * read from VersionInfo when the class is initialized.
     */
    public static final String HELP_TEXT =
            "Standardizer " + VersionInfo.getVersion() + ", (C) 1999-" + VersionInfo.getBuildYear() + " Beldetia Ltd." +
                    LINE_SEPARATOR +
                    "Molecule standardizer." + LINE_SEPARATOR +
                    "Usage:" + LINE_SEPARATOR +
                    "  standardize [input file(s)/string(s)] -c <config file/string> [options]" + LINE_SEPARATOR +
                    LINE_SEPARATOR +
                    "General options: " + LINE_SEPARATOR +
                    "  -h, --help                          this help message" + LINE_SEPARATOR +
                    "  -ha, --help-action                  list of available actions" + LINE_SEPARATOR +
                    "  -g, --ignore-error                  continue with next molecule on error" + LINE_SEPARATOR +
                    "      --empty-mol-on-error            write an empty molecule, and continue" + LINE_SEPARATOR +
                    "                                      with next molecule on error" + LINE_SEPARATOR +
                    "      --unstandardized-mol-on-error   write the original molecule, and continue" + LINE_SEPARATOR +
                    "                                      with next molecule on error" + LINE_SEPARATOR +
                    LINE_SEPARATOR +
                    "Input options:" + LINE_SEPARATOR +
                    "  -c, --config <filepath|string>      configuration XML file" + LINE_SEPARATOR +
                    "                                      or action string," + LINE_SEPARATOR +
                    "                                      actions separated by \"..\"," + LINE_SEPARATOR +
                    "Output options:" + LINE_SEPARATOR +
                    "  -f, --format <format>               output file format (default: smiles)" + LINE_SEPARATOR +
                    "  -o, --output <filepath>             output file (default: standard output)" + LINE_SEPARATOR +
                    "  -e, --export-fields-to-smiles       export property fields to SMILES" + LINE_SEPARATOR +
                    "  -v, --verbose                       verbose output with time results" + LINE_SEPARATOR +
                    "      --log <filepath>                write log messages to file" + LINE_SEPARATOR +
                    "                                      default: write log to system error" + LINE_SEPARATOR +
                    "      --loglevel <level>              sets the log level" + LINE_SEPARATOR +
                    "                                      levels: [severe|warning|info|off]" + LINE_SEPARATOR +
                    "  -rp, --report-property <prop-name>  name of the property to write report" + LINE_SEPARATOR +
                    LINE_SEPARATOR +
                    "Examples:" + LINE_SEPARATOR +
                    "  standardize in.sdf -c \"removefragment..aromatize..[O-][N+]=O>>O=N=O\"" + LINE_SEPARATOR +
                    "  standardize in.sdf -c \"aromatize..clean:templates.sdf\"" + LINE_SEPARATOR +
                    "  standardize in.sdf -c Standardizer.xml -f sdf -o o.sdf";


    /**
     * Single-pass source of results. Each result carries a serial number, the original molecule,
     * and either a standardized molecule or an exception. Only run reads it.
     */
    private final Iterator<NumberedStandardizerResult> resultIterator;

    /**
     * Private and built only inside run. It hands the importers, configuration, thread count and
     * report property to the runner, which produces the results; the trailing false is passed
     * through unchanged.
     */
    private StandardizerCLI(
            final StandardizerConfiguration configuration,
            final MolImporter[] importers,
            final int threadCount,
            final String reportPropertyName
    ) {
        // The iterator is created here, so any action that run adds to the configuration must be
        // added before this constructor is called.
        this.resultIterator = InternalStandardizerRunner.resultIterator(
                importers, configuration, threadCount, reportPropertyName, false
        );
    }

    /**
     * Builds the union of property field names across all file-backed importers, so a
     * Daylight-type exporter can be given a fixed column list. The list keeps the order of first
     * occurrence and drops duplicates; for example, file A with [ID, NAME] and file B with [NAME,
     * LOGP] give [ID, NAME, LOGP]. Importers with no file name, such as standard input or inline
     * strings, add nothing.
     */
    private static String[] collectFields(final MolImporter[] in, int maxRecords, final boolean ignoreError) throws IOException, MRecordParseException {
        MRecordReader mrr;
        ArrayList<String> fieldsList = new ArrayList<String>();
        for (int i=0; i<in.length; ++i) {
            MolImporter importer = in[i];
            final String filename = importer.getFileName();
            // getFileName() is null for stream-backed importers, so their records are never
            // scanned here.
            if (filename != null) {
                Vector<String> fieldsVector = new Vector<String>();
                try {
                    // A separate FileInputStream is opened here, so the file is read once for
                    // field names (up to maxRecords records) and again later by the importer
                    // itself.
                    mrr = MolFileHandler.collectFileInfo(new FileInputStream(filename), maxRecords, fieldsVector);
                    mrr.close();
                } catch ( IOException e ) {
                    // With --ignore-error, an unreadable file is skipped and the fields of the
                    // other files are still collected; without it, the IOException ends run
                    // through its generic catch.
                    if (!ignoreError) {
                        throw e;
                    } else {
                        continue;
                    }
                }
                for (int j = 0; j < fieldsVector.size(); ++j) {
                    // contains() is a linear scan, so the cost grows with the square of the number
                    // of distinct fields; this is fine for the few hundred records that are
                    // sampled.
                    if (!fieldsList.contains(fieldsVector.elementAt(j))) {
                        fieldsList.add(fieldsVector.elementAt(j));
                    }
                }
            }
        }
        String [] fields = new String[fieldsList.size()];
        fieldsList.toArray(fields);
        return fields;
    }

    /**
     * Standardizes every input molecule and writes the results. It optionally collects SMILES
     * field names first, then drains the runner's results and applies the error flags to each
     * failed molecule. LicenseException is the only exception that leaves this method; other
     * failures are logged, and the process exits with status 1 once all streams are closed.
     */
    private static void run(final StandardizerConfiguration configuration,
                           final MolImporter[] importers, final PrintStream out, final StandardizerCLIOptions settings) throws Exception {
        final long start = System.currentTimeMillis();

        String[] fields = null;
        // Fields are collected only when -e is set and the output format is a Daylight type;
        // otherwise null is passed, and the exporter gets no field list. At most 500 records per
        // file are scanned.
        if (settings.exportFieldsToSmiles && MoleculePropertiesUtil.isDaylightFormat(settings.format)) {
            fields = collectFields(importers, 500, settings.ignoreError);
        }

        final MolExporter exporter = new MolExporter(out, settings.format, false, fields);
        // For output formats that MFileFormatUtil reports as cleanable, a StereoCleanAction with
        // no options is added to the shared configuration before the runner is built, so it takes
        // part in every molecule's standardization.
        final boolean cleanable = MFileFormatUtil.isOutputCleanable(settings.format);

        if (cleanable) {
            configuration.addAction(new StereoCleanAction(Collections.<String, String>emptyMap()));
        }
        // The runner uses one thread when single-thread mode is set; otherwise it uses as many
        // threads as the JVM reports available processors.
        StandardizerCLI cli = new StandardizerCLI(
                configuration,
                importers,
                settings.singleThread ? 1 : Runtime.getRuntime().availableProcessors(),
                settings.reportPropertyName
        );

        // The exit is deferred through this flag because System.exit never returns: calling it
        // inside the catch would skip the finally block, leaving buffered output unflushed and the
        // files unclosed.
        boolean failed = false;
        try {
            Molecule output;
            while (cli.resultIterator.hasNext()) {
                // Reset on each iteration, so a molecule from an earlier result is never exported
                // again.
                output = null;
                final NumberedStandardizerResult result = cli.resultIterator.next();

                // A LicenseException is always rethrown, whatever the flags. Any other exception
                // is logged with its serial number when at least one error flag is set; without a
                // flag, it is rethrown into the generic catch below, which stops the whole run.
                if (result.isExceptionOccurred()) {
                    if (result.getOccurredException() instanceof LicenseException) {
                        throw result.getOccurredException();
                    } else if (settings.ignoreError || settings.emptyMolOnError || settings.unstandardizedMolOnError) {
                        final String errorMessage = "Error at molecule No. " + result.getSerialNumber() + ": " + result.getOccurredException().getMessage();
                        // The stack trace is logged only in verbose mode; otherwise only the
                        // serial number and message are recorded.
                        if (settings.verbose) {
                            StandardizerLogger.getLogger().log(Level.SEVERE, errorMessage, result.getOccurredException());
                        } else {
                            StandardizerLogger.getLogger().log(Level.SEVERE, errorMessage);
                        }


                        // If both --empty-mol-on-error and --unstandardized-mol-on-error are set,
                        // this branch wins and an empty molecule is written.
                        if (settings.emptyMolOnError) {
                            output = new Molecule();
                            output.setProperty(EXCEPTION_PROPERTY_NAME, result.getOccurredException().getMessage());
                        } else if (settings.unstandardizedMolOnError){
                            // The original can be null, for example when the input record itself
                            // failed to parse. An empty molecule is then written instead, so the
                            // output keeps one record per input.
                            output = result.getOriginal() == null ? new Molecule() : result.getOriginal();
                            output.setProperty(EXCEPTION_PROPERTY_NAME, result.getOccurredException().getMessage());
                        } else {
                            // With only --ignore-error, nothing is written for this molecule; the
                            // logged serial number is the only trace of the gap.
                            continue;
                        }
                    } else {
                        throw result.getOccurredException();
                    }
                } else {
                    output = result.getStandardized();
                }

                // The first flag lets export log and tolerate a write failure whenever any error
                // option is set; the second makes it write a replacement empty molecule. With only
                // -g, a molecule that fails to write is dropped. With
                // --unstandardized-mol-on-error, it is replaced by an empty molecule, not by the
                // original.
                export(exporter, output, result.getSerialNumber(), settings.ignoreError || settings.emptyMolOnError || settings.unstandardizedMolOnError, settings.emptyMolOnError || settings.unstandardizedMolOnError);
            }

            // Timing is taken only on the normal path; if an exception ends the loop, no running
            // time is printed.
            final long end = System.currentTimeMillis();

            if (settings.verbose) {
                System.err.println("\nTotal running time (ms): " + (end - start));
            }
        } catch (LicenseException e) {
            throw e;
        } catch (Exception e) {
            StandardizerLogger.getLogger().log(Level.SEVERE, e.getMessage(), e);
            failed = true;
            if (settings.logPath != null){
                System.err.println(CRITICAL_ERROR_WITH_LOG_MESSAGE);
            } else {
                System.err.println(CRITICAL_ERROR_MESSAGE);
            }
        } finally {
            // Each close is guarded on its own and catches Throwable, so a failure to close the
            // exporter or one importer does not stop the remaining resources from being closed.
            try {
                exporter.close();
            } catch (Throwable t) {
                System.err.println("Error while closing " + exporter);
                if (StandardizerLogger.getLogger().isLoggable(Level.SEVERE)) {
                    StandardizerLogger.getLogger().log(Level.SEVERE, "Error while closing " + exporter, t);
                }
            }
            // Importers are closed here even though the runner read them; run owns them once main
            // passes them in.
            for (MolImporter importer : importers) {
                try {
                    importer.close();
                } catch (Throwable t) {
                    System.err.println("Error while closing " + importer);
                    if (StandardizerLogger.getLogger().isLoggable(Level.SEVERE)) {
                        StandardizerLogger.getLogger().log(Level.SEVERE, "Error while closing " + importer, t);
                    }
                }
            }
        }
        // Reached only after all resources are closed; the status is 1 so that scripts can detect
        // the failure.
        if (failed) {
            System.exit(1);
        }
    }

    /**
     * Each input is treated as a file path if such a file exists, and otherwise as molecule text
     * parsed from its bytes in the platform default charset. For example, an existing "in.sdf"
     * opens the file, while "c1ccccc1" is parsed directly. A misspelled path is therefore parsed
     * as a molecule, and the resulting MolFormatException is rethrown as an IOException that names
     * the input.
     */
    private static MolImporter[] createImporters(final List<String> inputs) throws IOException {
        final MolImporter[] importers = new MolImporter[inputs.size()];

        for (int i = 0; i < inputs.size(); ++i) {
            if (!new File(inputs.get(i)).exists()) {
                try {
                    importers[i] = new MolImporter(new ByteArrayInputStream(inputs.get(i).getBytes()));
                } catch (MolFormatException e) {
                    throw new IOException("The input does not exist, or can not be parsed as a molecule: " + inputs.get(i), e);
                }
            } else {
                importers[i] = new MolImporter(inputs.get(i));
            }
        }
        return importers;
    }

    /**
     * Writes one molecule. On MolExportException with reportError set, it logs the serial number
     * and message, then writes an empty molecule holding the message in EXCEPTION_PROPERTY_NAME
     * when emptyMolOnError is also set; with reportError set but emptyMolOnError unset, nothing is
     * written. Without reportError, the exception is rethrown to run.
     */
    private static void export(final MolExporter exporter, Molecule molecule, int serialNumber, final boolean reportError, final boolean emptyMolOnError) throws IOException {
        try {
            exporter.write(molecule);
        } catch (MolExportException e) {
            if (reportError) {
                String errorMessage = "Error at molecule No. " + serialNumber + ": " + e.getMessage();
                StandardizerLogger.getLogger().log(Level.SEVERE, errorMessage);

                if (emptyMolOnError) {
                    molecule = new Molecule();
                    molecule.setProperty(EXCEPTION_PROPERTY_NAME, e.getMessage());

                    // This second write is not guarded; if even the empty molecule cannot be
                    // exported, the exception reaches run's generic catch and ends the run.
                    exporter.write(molecule);
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * Printed by main for -ha; it is assigned once in the static block below.
     */
    public static final String ACTION_STRING_HELP_TEXT;

    static {
        // The head ends in the middle of the removergroupdefinitions entry ("keep root"), and the
        // tail begins with a line separator and its continuation ("structure"). Any edit at the
        // boundary must keep both pieces aligned.
        String helpHead =
                "Valid actionstrings are:" + LINE_SEPARATOR +
                        "  addexplicitH                   convert implicit hydrogens to explicit" + LINE_SEPARATOR +
                        "  aliastoatom                    convert pseudo and alias atoms to normal atoms" + LINE_SEPARATOR +
                        "  aliastogroup                   convert pseudo and alias atoms to groups" + LINE_SEPARATOR +
                        "  aromatize                      perform aromatization (default: general)" + LINE_SEPARATOR +
                        "    :general                     perform general aromatization" + LINE_SEPARATOR +
                        "    :basic                       perform basic aromatization" + LINE_SEPARATOR +
                        "    :loose                       perform loose aromatization" + LINE_SEPARATOR +
                        "  clean2d                        perform partial clean in 2D (alternative:" + LINE_SEPARATOR +
                        "                                 clean)" + LINE_SEPARATOR +
                        "    :full                        perform full clean in 2D" + LINE_SEPARATOR +
                        "    :removezcoordinate           remove z coordinate of 3D structures" + LINE_SEPARATOR +
                        "    :<template file>             perform template based clean in 2D" + LINE_SEPARATOR +
                        "  clean3d                        perform clean in 3D" + LINE_SEPARATOR +
                        "  clearisotopes                  convert isotope to the given chemical element" + LINE_SEPARATOR +
                        "  clearstereo                    clear stereo information " + LINE_SEPARATOR +
                        "                                 (default: chirality, doublebond)" + LINE_SEPARATOR +
                        "    :chirality                   clear tetrahedral stereo information" + LINE_SEPARATOR +
                        "    :doublebond                  clear double bond stereo information" + LINE_SEPARATOR +
                        "    :singleupordownbond          clear \"Single Up or Down\" bonds (wiggly bonds)" + LINE_SEPARATOR +
                        "                                 connecting to chiral centers" + LINE_SEPARATOR +
                        "  contractsgroups                contract S-groups" + LINE_SEPARATOR +
                        "    :exclude='<group>'           specified group(s) remain expanded" + LINE_SEPARATOR +
                        "  convertdoublebonds             convert unspecified double bond stereo" + LINE_SEPARATOR +
                        "                                 (default: crossed)" + LINE_SEPARATOR +
                        "    :crossed                     convert unspecified double bond stereo" + LINE_SEPARATOR +
                        "                                 to crossed representation" + LINE_SEPARATOR +
                        "    :wiggly                      convert unspecified double bond stereo" + LINE_SEPARATOR +
                        "                                 to wiggly representation" + LINE_SEPARATOR +
                        "  convertpimetalbonds            convert metal-multicenter single bonds " + LINE_SEPARATOR +
                        "                                 to coordinate type" + LINE_SEPARATOR +
                        "  converttoenhancedstereo        convert to enhanced stereo (default: and)" + LINE_SEPARATOR +
                        "    :enforceabsstereo=true       convert to enhanced stereo; stereogenic" + LINE_SEPARATOR +
                        "                                 centers without enhanced stereo flag go into a" + LINE_SEPARATOR +
                        "                                 new \"abs\" group (in every case)" + LINE_SEPARATOR +
                        "    :absstereo=true              convert to enhanced stereo; stereogenic" + LINE_SEPARATOR +
                        "                                 centers without enhanced stereo flag go into a" + LINE_SEPARATOR +
                        "                                 new \"abs\" group, if there is not any enhanced stereo flag " + LINE_SEPARATOR +
                        "                                 on the molecule. If there is, these go to a new \"and\" group" + LINE_SEPARATOR +
                        "    :and                         convert to enhanced stereo; stereogenic" + LINE_SEPARATOR +
                        "                                 centers without enhanced stereo flag go into a" + LINE_SEPARATOR +
                        "                                 new \"and\" groups" + LINE_SEPARATOR +
                        "    :or                          convert to enhanced stereo; stereogenic" + LINE_SEPARATOR +
                        "                                 centers without enhanced stereo flag go into a" + LINE_SEPARATOR +
                        "                                 new \"or\" groups" + LINE_SEPARATOR +
                        "  creategroup                    create group from abbreviated group definition" + LINE_SEPARATOR +
                        "    :group=<group>               specify group, e.g. creategroup:Val,Ser,Boc" + LINE_SEPARATOR +
                        "  dearomatize                    convert aromatic bonds to Kekule form" + LINE_SEPARATOR +
                        "  disconnectmetalatoms           remove covalent bonds between " + LINE_SEPARATOR +
                        "                                 metals and non-carbons" + LINE_SEPARATOR +
                        "  expand                         multiple fragments according to " + LINE_SEPARATOR +
                        "                                 stoichiometry data" + LINE_SEPARATOR +
                        "  expandsgroups                  expand S-groups" + LINE_SEPARATOR +
                        "    :exclude='<group>'           specified group(s) remain contracted" + LINE_SEPARATOR +
                        "  map                            add atom maps" + LINE_SEPARATOR +
                        "                                 (default: complete, keepmapping)" + LINE_SEPARATOR +
                        "    :complete                    map all atoms" + LINE_SEPARATOR +
                        "    :matching                    map matching atoms of a reaction" + LINE_SEPARATOR +
                        "    :changing                    map changing atoms of a reaction" + LINE_SEPARATOR +
                        "    :keepmapping                 keep existing mapping" + LINE_SEPARATOR +
                        "    :markbonds                   mark changing bonds" + LINE_SEPARATOR +
                        "  mapreaction                    add atom maps to reaction" + LINE_SEPARATOR +
                        "                                 (default: complete, keepmapping)" + LINE_SEPARATOR +
                        "    :complete                    map all atoms" + LINE_SEPARATOR +
                        "    :matching                    map matching atoms of a reaction" + LINE_SEPARATOR +
                        "    :changing                    map changing atoms of a reaction" + LINE_SEPARATOR +
                        "    :keepmapping                 keep existing mapping" + LINE_SEPARATOR +
                        "    :markbonds                   mark changing bonds" + LINE_SEPARATOR +
                        "  mesomerize                     take canonical mesomer form" + LINE_SEPARATOR +
                        "  neutralize                     neutralize charged molecules" + LINE_SEPARATOR +
                        "  removeabsolutestereo           remove absolute stereo flag (chiral flag)" + LINE_SEPARATOR +
                        "  removeatomvalues               remove atom values (extra atom labels)" + LINE_SEPARATOR +
                        "  removeattacheddata             remove attached data from molecules" + LINE_SEPARATOR +
                        "  removeexplicitH                convert explicit hydrogens to implicit ones" + LINE_SEPARATOR +
                        "                                 by default, plain hydrogen atoms are removed" + LINE_SEPARATOR +
                        "    :bridgehead                  connecting to bridgehead atom" + LINE_SEPARATOR +
                        "    :charged                     charged explicit hydrogens" + LINE_SEPARATOR +
                        "    :hconnected                  hydrogen connected to hydrogen atom" + LINE_SEPARATOR +
                        "    :isotopic                    isotopic explicit hydrogens" + LINE_SEPARATOR +
                        "    :lonely                      hydrogens without any connections" + LINE_SEPARATOR +
                        "    :mapped                      mapped explicit hydrogens" + LINE_SEPARATOR +
                        "    :polymerendgroup             hydrogen connected to a SRU S-group" + LINE_SEPARATOR +
                        "    :radical                     radical explicit hydrogens" + LINE_SEPARATOR +
                        "    :sgroup                      hydrogen which is the only atom in an S-group" + LINE_SEPARATOR +
                        "    :sgroupend                   hydrogen connected to a Superatom S-group" + LINE_SEPARATOR +
                        "    :valenceerror                hydrogen connected to an atom which has" + LINE_SEPARATOR +
                        "                                 valence error" + LINE_SEPARATOR +
                        "    :wedged                      wedged explicit hydrogens" + LINE_SEPARATOR +
                        "  removefragment                 remove fragments from molecules" + LINE_SEPARATOR +
                        "                                 (default: method=keeplargest," + LINE_SEPARATOR +
                        "                                 measure=atomcount)" + LINE_SEPARATOR +
                        "    :method=keeplargest          keep the largest fragment" + LINE_SEPARATOR +
                        "    :method=keepsmallest         keep the smallest fragment" + LINE_SEPARATOR +
                        "    :method=removelargest        remove the largest fragment" + LINE_SEPARATOR +
                        "    :method=removesmallest       remove the smallest fragment" + LINE_SEPARATOR +
                        "    :measure=atomcount           remove fragments according to atom count" + LINE_SEPARATOR +
                        "    :measure=molmass             remove fragments according to molecular mass" + LINE_SEPARATOR +
                        "    :measure=heavyatomcount      remove fragments according to" + LINE_SEPARATOR +
                        "                                 heavy atom count" + LINE_SEPARATOR +
                        "  removergroupdefinitions        remove R-group definitions; keep root";

        String helpTail =
                LINE_SEPARATOR +
                        "                                 structure" + LINE_SEPARATOR +
                        "  removestereocarebox            remove stereo search markers from double bonds" + LINE_SEPARATOR +
                        "  replaceatoms                   replace a chemical element with another" + LINE_SEPARATOR +
                        "                                 element" + LINE_SEPARATOR +
                        "    :queryatom='<atom symbol>'   atom to be replaced" + LINE_SEPARATOR +
                        "    :replaceatom='<atom symbol>' new atom to be included instead" + LINE_SEPARATOR +
                        "    :allowValenceError           tolerance of valence errors" + LINE_SEPARATOR +
                        "  setabsolutestereo              set absolute stereo flag (chiral flag)" + LINE_SEPARATOR +
                        "  sethydrogenisotopesymbol       set hydrogen isotope symbol" + LINE_SEPARATOR +
                        "    :DT                          use D/T symbols for deuterium/tritium" + LINE_SEPARATOR +
                        "    :2H3H                        use 2H/3H symbols for deuterium/tritium" + LINE_SEPARATOR +
                        "  stripsalts                     remove salts listed in the salt dictionary" + LINE_SEPARATOR +
                        "  tautomerize                    take canonical tautomer form" + LINE_SEPARATOR +
                        "  ungroupsgroups                 ungroup S-groups" + LINE_SEPARATOR +
                        "    :exclude='<group>'           specified group(s) remain grouped" + LINE_SEPARATOR +
                        "    :onlyExpanded               ungroup only S-groups that are in Expanded state" + LINE_SEPARATOR +
                        "  unmap                          remove atom maps" + LINE_SEPARATOR +
                        "  wedgeclean                     rearranges stereo wedges according to" + LINE_SEPARATOR +
                        "                                 IUPAC recommendations" + LINE_SEPARATOR +
                        "  <reaction SMARTS>              transform molecule according to reaction" + LINE_SEPARATOR +
                        "                                 SMARTS, e.g. nitro transformation" + LINE_SEPARATOR +
                        "                                 [O-][N+]=O>>O=N=O";

        // Joining the two parts completes the split removergroupdefinitions entry.
        ACTION_STRING_HELP_TEXT = helpHead + helpTail;
    }

    /**
     * Prints the message under an "ERROR:" header on standard error; the hint to use --log is
     * added only when logging is false, that is, when no log file was configured.
     */
    private static void printError(final String message, final boolean logging) {
        System.err.println("ERROR:");
        System.err.println(message);

        if (!logging) {
            System.err.println("Use \"--log <filepath>\" option to log error message!");
        }
    }

    /**
     * Parses the options, prints help or the action list, or else configures logging, loads and
     * validates the configuration, opens the output and the inputs, and delegates to run. Every
     * error path here ends with System.exit(1).
     */
    public static void main(final String[] args) {
        // Software information is set only if it has not been set yet, so values registered
        // earlier in the same JVM are kept.
        if (!LicenseHandler.getInstance().isSoftwareInformationSet()) {
            LicenseHandler.getInstance().setSoftwareInformation("Beldetia", "Standardizer CLI");
        }

        final StandardizerCLIOptions settings = new StandardizerCLIOptions();

        try {
            JCommander jcommander = new JCommander(settings);
            jcommander.parse(args);
        } catch (ParameterException e) {
            // A parse error is reported with the --log hint, because logging is not set up yet at
            // this point.
            printError(e.getMessage(), false);
            System.exit(1);
        }

        // No arguments at all shows the help even though -c is required; -ha is honoured only when
        // -h is not also given.
        if (args.length == 0 || settings.help) {
            System.out.println(HELP_TEXT);
        } else if (settings.helpaction) {
            System.out.println(ACTION_STRING_HELP_TEXT);
        } else {

            final Logger logger = StandardizerLogger.getLogger();
            logger.setLevel(settings.logLevel);

            // Without a log file, messages go to a ConsoleHandler (standard error) with the custom
            // formatter. Parent handlers are turned off, so the root logger's handler does not
            // print each message a second time.
            if (settings.logPath == null) {
                final Handler handler = new ConsoleHandler();
                handler.setFormatter(new CustomFormatter());
                logger.addHandler(handler);
                logger.setUseParentHandlers(false);
            } else {
                // A log level of OFF is raised to CONFIG when a log file is requested, so the file
                // receives CONFIG and above, including the command-line record below; an
                // explicitly set level is left as it is.
                if (StandardizerLogger.getLogger().getLevel() == Level.OFF) {
                    StandardizerLogger.getLogger().setLevel(Level.CONFIG);
                }

                try {
                    // FileHandler creates or overwrites the file at the given path; if that fails,
                    // the run stops before any molecule is read.
                    final Handler handler = new FileHandler(settings.logPath);
                    handler.setFormatter(new CustomFormatter());

                    logger.addHandler(handler);
                    logger.setUseParentHandlers(false);

                    // The command line is logged at CONFIG, so it appears only when the effective
                    // level is CONFIG or finer, as it is after the upgrade from OFF.
                    if (logger.isLoggable(Level.CONFIG)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("standardize");

                        for (String arg : args) {
                            sb.append(" " + arg);
                        }
                        logger.log(Level.CONFIG, sb.toString());
                    }
                } catch (IOException e) {
                    System.err.println("Error creating log file: " + settings.logPath);
                    System.exit(1);
                }
            }

            // --config is checked here, not by the parser, so the message can be logged through
            // the handler set up above.
            if (settings.config == null) {
                final String error = "The following option is required: -c, --config";
                printError(error, settings.logPath != null);
                logger.log(Level.SEVERE, error);
                System.exit(1);
            }

            final StandardizerConfiguration configuration;
            // Like the inputs, --config is read as a file when such a path exists and otherwise as
            // an action string; the working directory is passed along with the string.
            final File file = new File(settings.config);

            try {
                Standardizer standardizer = null;

                if (file.exists()) {
                    standardizer = new Standardizer(file);
                } else {
                    standardizer = new Standardizer(settings.config, System.getProperty("user.dir"));
                }
                configuration = standardizer.getConfiguration();
            } catch (IllegalArgumentException e) {
                printError(e.getMessage(), settings.logPath != null);
                logger.log(Level.SEVERE, "Standardizer configuration error: ", e);
                System.exit(1);
                // This return is never reached at run time, but without it the compiler would not
                // treat configuration as definitely assigned below.
                return;
            }

            if (!configuration.isValid()) {
                // A single invalid action usually means the string was not recognized at all or a
                // file path was misspelled, so a short message is printed. With several actions,
                // createErrorMessage describes the invalid ones.
                if (configuration.getActionCount() == 1) {
                    String errorMessage = "ERROR: Configuration can not be recognized: \"" + settings.config + "\"\n" +
                            "Invalid action string, or configuration file does not exist!";

                    printError(errorMessage, settings.logPath != null);
                    logger.log(Level.SEVERE, errorMessage);
                    System.exit(1);
                } else {
                    String errorMessage = StandardizerConfiguration.createErrorMessage(configuration);
                    if (!settings.ignoreError) {
                        printError(errorMessage, settings.logPath != null);
                        System.err.println("Use the --ignore-error option to ignore errors.");
                        logger.log(Level.SEVERE, errorMessage);
                        System.exit(1);
                    } else {
                        System.err.println("WARNING:");
                        System.err.println(errorMessage);
                        logger.log(Level.WARNING, errorMessage);

                        for (StandardizerAction action : configuration.getActions()) {
                            if (!action.isValid()) {
                                configuration.removeAction(action);
                            }
                        }
                    }
                }
            }

            try {
                // Output goes to standard output, or to the -o file, through a buffer; the
                // exporter in run writes to this stream, and its close in run's finally block
                // comes before any exit that run makes.
                final PrintStream out = settings.outputPath == null ?
                        new PrintStream(new BufferedOutputStream(System.out)) :
                        new PrintStream(new BufferedOutputStream(new FileOutputStream(settings.outputPath)));

                // With no positional inputs, a single importer reads standard input.
                if (settings.inputs == null || settings.inputs.isEmpty()) {
                    run(configuration, new MolImporter[]{new MolImporter(System.in)}, out, settings);
                } else {
                    final MolImporter[] importers = createImporters(settings.inputs);
                    run(configuration, importers, out, settings);
                }
            } catch (IOException e) {
                printError(e.getMessage(), settings.logPath != null);
                logger.log(Level.SEVERE, "IO Error occurred during standardization!", e);
                System.exit(1);
            } catch (LicenseException e) {
                printError(e.getMessage(), settings.logPath != null);
                logger.log(Level.SEVERE, "No license file was found.", e);
                System.exit(1);
            } catch (Exception e) {
                printError(e.getMessage(), settings.logPath != null);
                logger.log(Level.SEVERE, "Unknown exception occurred during standardization!", e);
                System.exit(1);
            }
        }
    }
}
