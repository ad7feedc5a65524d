/*
 * Runs molecule structure checking or fixing from the command line. JCommander parses the
 * arguments into StructureCheckOptions, and `run` then either prints one of three help texts or
 * builds a configuration reader from an XML file, a URL or an action string. Molecules are read
 * from standard input or from each input argument, checked or fixed by an AdvancedCheckerRunner,
 * and written to an accepted or a discarded exporter depending on the outcome. The options,
 * streams, exporters and report stream live in fields shared across methods. `setupOutput` must
 * run before `processInput`, because the lazily built exporters wrap the streams it assigns.
 */
package beldetia.checkers;

import beldetia.checkers.logger.CheckerLogPattern;
import beldetia.checkers.logger.CheckerLoggerGroup;
import beldetia.checkers.logger.PropertyCheckerLogger;
import beldetia.checkers.logger.TemplateBasedLogger;
import beldetia.checkers.runner.AdvancedCheckerRunner;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseHandler;
import beldetia.marvin.io.MolExportException;
import beldetia.struc.Molecule;

import com.beust.jcommander.JCommander;
import com.beldetia.common.annotations.PublicApi;
import com.beldetia.version.VersionInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

/**
 * The command line interface of the molecule checker.
 */
@PublicApi
public final class StructureCheck {

    /**
     * Platform line separator that joins every line of the help texts below.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");

    /**
     * General usage text that `printHelp` prints when `-h` is given or no configuration is
     * supplied; it is built once when the class loads and includes the version and build year
     * reported by VersionInfo.
     */
    private static final String HELP_STRING =
            "StructureChecker " + VersionInfo.getVersion() + ", " +
            "(C) 1999-" + VersionInfo.getBuildYear() + " Example Software Ltd." +
            LINE_SEP + "Licenses of additionally used third-party programs "+
            "can be found in the EULA." +
            LINE_SEP + "Online version: https://vendor.example/eula" +
            LINE_SEP + "Molecule checker." +
            LINE_SEP + "Usage:" +
            LINE_SEP + "  structurecheck [input file(s)/string(s)] "+
            "-c <config file/string> [options]" +
            LINE_SEP  +
            LINE_SEP + "General options:" +
            LINE_SEP + "  -h, --help                         this help "+
            "page" +
            LINE_SEP + "  -hc, --help-checker-action         help page of "+
            "valid checker actions" +
            LINE_SEP + "  -hf, --help-fixer-action           help page of "+
            "valid fixer actions" +
            LINE_SEP + "  -m, --mode <operationmode>         [check|fix]" +
            LINE_SEP + "                                     mode of the "+
            "operation (default: check)" +
            LINE_SEP + "          check                      only check is "+
            "executed," +
            LINE_SEP + "                                     does not "+
            "modify molecules" +
            LINE_SEP + "          fix                        fix molecules "+
            "containing structure errors" +
            LINE_SEP + "                                     whenever "+
            "possible" +
            LINE_SEP + "  -x                                 fix mode "+
            "(deprecated, use --mode fix)" +
            LINE_SEP + "Input options:" +
            LINE_SEP + "  -c, --config <filepath|string>     action string "+
            "configuration" +
            LINE_SEP + "                                     actions "+
            "separated by \"..\"," +
            LINE_SEP + "Output options:" +
            LINE_SEP + "  -t, --output-type <output type>    "+
            "[single|separated|accepted|discarded]"  +
            LINE_SEP + "                                     set output "+
            "type(default: single)" +
            LINE_SEP + "          single                     both accepted "+
            "and discarded structures are" +
            LINE_SEP + "                                     written to the "+
            "<output path>" +
            LINE_SEP + "          separated                  accepted "+
            "structures are written to the" +
            LINE_SEP + "                                     <output path>, "+
            "discarded structures are" +
            LINE_SEP + "                                     written to the "+
            "<discarded path>" +
            LINE_SEP + "          accepted                   only accepted "+
            "structures are" +
            LINE_SEP + "                                     written to the "+
            "<output path>" +
            LINE_SEP + "          discarded                  only discarded "+
            "structures are" +
            LINE_SEP + "                                     written to the "+
            "<discarded path>" +
            LINE_SEP + "  -o, --output <output path>         output file "+
            "(default: standard output)" +
            LINE_SEP + "  -d, --discarded <discarded path>   write molecules"+
            " with structure error to" +
            LINE_SEP + "                                     a separate "+
            "file (default:standard output)" +
            LINE_SEP + "  -f, --format <format>              output file "+
            "format (default: smiles)" +
            LINE_SEP + "  -rf, --report-file <filepath>      write report "+
            "to a file" +
            LINE_SEP + "  -rp, --report-property <name>      write report "+
            "to the property of the" +
            LINE_SEP + "                                     output with the given name" +
            LINE_SEP + "  -rt, --report-pattern <pattern>    generate "+
            "pattern based report file" +
            LINE_SEP + "  -re, --report-format <format>      file format of "+
            "the molecules in report" +
            LINE_SEP + "  -l, --log <filepath>               write "+
            "software-error log messages to file" +
            LINE_SEP + "  -g, --ignore-errors                continue with "+
            "next molecule on error" +
            LINE_SEP + "  -ic, --ignore-config-errors        ignores errors "+
            "found in the configuration" +
            LINE_SEP  +
            LINE_SEP + "Examples:" +
            LINE_SEP + "  structurecheck -c config.xml -t separated -o out.smi "+
            "-d discarded.smi in.smi" +
            LINE_SEP + "  structurecheck -c config.xml -m fix -t separated -d "+
            "discarded.smiles in.smiles" +
            LINE_SEP + "  structurecheck -c config.xml -m fix -t discarded in.sdf" +
            LINE_SEP + "  structurecheck -c \"bondLength\" in.sdf" +
            LINE_SEP + "  structurecheck -c \"isotope->converttoelementalform\" in.sdf" +
            LINE_SEP + "  structurecheck -c \"aromaticity..valence\" -m fix -f sdf -o out.sdf in.sdf";

    /**
     * First half of the checker action list; `CHECKER_ACTION_STRING_HELP_END` joins it with the
     * second half before it is printed.
     */
    private static final String CHECKER_ACTION_STRING_HELP =
            "Valid checker actions (strings) are:" +
            LINE_SEP + "  3d                             detect atoms with 3D coordinates" +
            LINE_SEP + "  abbrevgroup                    detect all abbreviated groups" +
            LINE_SEP + "    :expanded=[true|false]       detect expanded abbreviated groups" +
            LINE_SEP + "    :contracted=[true|false]     detect contracted abbreviated groups" +
            LINE_SEP + "    :excluded=[...]              exclude the following groups during check;" +
            LINE_SEP + "                                 set comma-separated list of group abbreviations," +
            LINE_SEP + "                                 e.g., \"abbrevgroup:excluded=[Ph,COOH,Val]\"" +
            LINE_SEP + "  absentchiralflag               detect absent chiral flag" +
            LINE_SEP + "  absolutestereoconfiguration    detect molecules in which all asymmetric" +
            LINE_SEP + "                                 centers have absolute stereo configuration" +
            LINE_SEP + "  alias                          detect atoms with alias" +
            LINE_SEP + "  aromaticity                    (deprecated) use aromaticityerror" +
            LINE_SEP + "  aromaticityerror               detect aromaticity errors with the given" +
            LINE_SEP + "                                 aromatization type (default: general)" +
            LINE_SEP + "    :basic                       basic aromaticity errors" +
            LINE_SEP + "    :loose                       loose aromaticity errors" +
            LINE_SEP + "    :general                     general aromaticity errors" +
            LINE_SEP + "  atommap                        detect atoms with map number" +
            LINE_SEP + "  atomqueryproperty              detect all or specified atom query properties" +
            LINE_SEP + "    :hydrogenCount=[true|false]                  hydrogen count" +
            LINE_SEP + "    :connectionCount=[true|false]                connection count" +
            LINE_SEP + "    :explicitConnectionCount=[true|false]        explicit connection count" +
            LINE_SEP + "    :ringCount=[true|false]                      ring count" +
            LINE_SEP + "    :implicitHydrogenCount=[true|false]          implicit hydrogen count" +
            LINE_SEP + "    :smallestRingSize=[true|false]               smallest ring count" +
            LINE_SEP + "    :aromaticity=[true|false]                    aromaticity" +
            LINE_SEP + "    :substitutionCount=[true|false]              substitution count" +
            LINE_SEP + "    :unsaturation=[true|false]                   unsaturation" +
            LINE_SEP + "    :ringBondCount=[true|false]                  ring bond count" +
            LINE_SEP + "    :recursiveSmarts=[true|false]                recursive SMARTS atom query" +
            LINE_SEP + "  atomvalue                      detect atoms with atom value" +
            LINE_SEP + "  atropisomer                    detect atropisomers" +
            LINE_SEP + "  attacheddata                   detect atoms with attached data" +
            LINE_SEP + "    :excluded=[...]              exclude attached data with the listed names during the check;" +
            LINE_SEP + "                                 valid inputs are comma-separated list and regexp (if isExclusionRegexp=true)" +
            LINE_SEP + "    :isExclusionRegexp=[true|false]  excluded names are defined as regexp" +
            LINE_SEP + "  bondangle                      detect unpreferred bond angles in 2d" +
            LINE_SEP + "  bondlength                     detect bonds that are too long or too short" +
            LINE_SEP + "  chiralflag                     detect set chiral flag" +
            LINE_SEP + "  bondtopology                   detect bonds with topology" +
            LINE_SEP + "  chiralflagerror                detect incorrectly set chiral flag" +
            LINE_SEP + "  circularrgroup                 (deprecated) use circularrgroupreference" +
            LINE_SEP + "  circularrgroupreference        detect circular R-group references" +
            LINE_SEP + "  coordsystem                    detect invalid coordination systems" +
            LINE_SEP + "  covalentcounterion             detect covalently bonded alkali and alkaline earth metals on O, N, S" +
            LINE_SEP + "  crosseddoublebond              detect crossed double bonds" +
            LINE_SEP + "  doublebondstereoerror          detects non-stereo double bonds with either" +
            LINE_SEP + "                                 double bond stereo configuration" +
            LINE_SEP + "  empty                          detect items without atoms" +
            LINE_SEP + "  explicith                      detect all or specified explicit hydrogens" +
            LINE_SEP + "    :lonely=[true|false]         lonely explicit hydrogens" +
            LINE_SEP + "    :mapped=[true|false]         mapped explicit hydrogens" +
            LINE_SEP + "    :charged=[true|false]        charged explicit hydrogens" +
            LINE_SEP + "    :isotopic=[true|false]       isotopic explicit hydrogens" +
            LINE_SEP + "    :radical=[true|false]        radical explicit hydrogens" +
            LINE_SEP + "    :wedged=[true|false]         wedged explicit hydrogens" +
            LINE_SEP + "    :hconnected=[true|false]     hydrogen connected to hydrogen atom" +
            LINE_SEP + "    :polymerendgroup=[true|false]  hydrogen connected to a SRU S-group" +
            LINE_SEP + "    :sgroup=[true|false]         hydrogen which is the only atom in an S-group" +
            LINE_SEP + "    :sgroupend=[true|false]      hydrogen connected to a Superatom S-group" +
            LINE_SEP + "    :valenceerror=[true|false]   hydrogen connected to an atom which has" +
            LINE_SEP + "                                 valence error" +
            LINE_SEP + "    :bridgehead=[true|false]     hydrogen connected to a bridgehead atom" +
            LINE_SEP + "  explicitlp                     detect explicit lone pairs" +
            LINE_SEP + "  ezdoublebond                   detect if a double bond can be cis or trans" +
            LINE_SEP + "  isotope                        detect isotopes" +
            LINE_SEP + "  metallocene                    detect incorrect metallocene representations" +
            LINE_SEP + "  missingatommap                 detect atoms without map numbers" +
            LINE_SEP + "  missingrgroup                  (deprecated) use missingrgroupreference" +
            LINE_SEP + "  missingrgroupreference         detect missing R-group definitions" +
            LINE_SEP + "  moleculecharge                 detect non-neutral molecules" +
            LINE_SEP + "  multicenter                    detect multicenters" +
            LINE_SEP + "  multicomponent                 detect molecules containing disconnected parts" +
            LINE_SEP + "  multiplestereocenter           detect molecules with multiple stereocenters" +
            LINE_SEP + "  ocr                            detect drawings that originates from" +
            LINE_SEP + "                                 incorrect optical structure recognition" +
            LINE_SEP + "  overlappingAtoms               detect atoms that are too close to each other" +
            LINE_SEP + "  overlappingBonds               detect bonds that are too close to each other" +
            LINE_SEP + "  pseudoatom                     detect pseudo atoms" +
            LINE_SEP + "    :excluded=[...]              exclude the following atom labels during check;" +
            LINE_SEP + "                                 set comma-separated list of pseudo atom labels," +
            LINE_SEP + "                                 e.g., \"pseudoatom:excluded=[Del,Var]\"" +
            LINE_SEP + "  queryatom                      detect query atoms" +
            LINE_SEP + "  querybond                      detect query bonds" +
            LINE_SEP + "  racemate                       detect asymmetric tetrahedral atoms without" +
            LINE_SEP + "                                 specific stereo configuration" +
            LINE_SEP + "  radical                        detect radical atoms" +
            LINE_SEP + "  rare                           (deprecated) use rareelement" +
            LINE_SEP + "  rareelement                    detect rare elements" +
            LINE_SEP + "  ratom                          detect specified type of R-atoms" +
            LINE_SEP + "    :all=[true|false]            all type of R-atoms" +
            LINE_SEP + "    :disconnected=[true|false]   disconnected type of R-atoms" +
            LINE_SEP + "    :generic=[true|false]        generic type of R-atoms" +
            LINE_SEP + "    :linker=[true|false]         linker type of R-atoms" +
            LINE_SEP + "    :nested=[true|false]         nested type of R-atoms" +
            LINE_SEP + "  reactingcenterbondmark         detect bonds with reacting center bond marks" +
            LINE_SEP + "  reactionmap                    (deprecated) use reactionmaperror" +
            LINE_SEP + "  reactionmaperror               detect reactions with invalid atom mapping" +
            LINE_SEP + "  relativestereo                 detect multiple stereogenic center groups";

    /**
     * Second half of the checker action list; it starts with `LINE_SEP`, so appending it directly
     * to the first half continues on a new line.
     */
    private static final String CHECKER_ACTION_STRING_HELP2 =
            LINE_SEP + "  rgroupattachmenterror          detect all R-group attachment errors" +
            LINE_SEP + "  ringstrainerror                detect small rings with trans or cumulative " +
            LINE_SEP + "                                 double bonds, or triple bond" +
            LINE_SEP + "  solvent                        detect common solvents appearing" +
            LINE_SEP + "                                 by a main component" +
            LINE_SEP + "  staratom                       detect star atoms" +
            LINE_SEP + "  stereocarebox                  detect stereo search markers on double bonds" +
            LINE_SEP + "  stereoinversionretentionmark   detect reaction inversion/retention marks" +
            LINE_SEP + "                                 on atoms" +
            LINE_SEP + "  straightdoublebond             detect undefined double bond stereo layout" +
            LINE_SEP + "  substructure:[smarts]          detect the given SMARTS structure" +
            LINE_SEP + "                                 as a substructure in the original molecule" +
            LINE_SEP + "  unbalancedreaction             detect reactions with orphan atoms" +
            LINE_SEP + "  unusedrgroup                   (deprecated) use unusedrgroupreference" +
            LINE_SEP + "  unusedrgroupreference          detect unused R-group definitions" +
            LINE_SEP + "  valence                        (deprecated) use valenceerror" +
            LINE_SEP + "  valenceerror                   detect valence errors" +
            LINE_SEP + "  valenceproperty                detect atoms with all or specified" +
            LINE_SEP + "                                 valence properties" +
            LINE_SEP + "    :defaultvalence=[true|false]     default valence properties" +
            LINE_SEP + "    :nondefaultvalence=[true|false]  non-default valence properties" +
            LINE_SEP + "  wedge                          (deprecated) use wedgeerror" +
            LINE_SEP + "  wedgeerror                     detect incorrect wedge bonds" +
            LINE_SEP + "  wigglybond                     detect wiggly bonds on chiral centers" +
            LINE_SEP + "  wigglydoublebond               detect non_stereo double bonds with wiggly " +
            LINE_SEP + "                                 representation connected to a double bond";

    /**
     * Complete checker action help that `printCheckerActionHelp` prints for `-hc`.
     */
    private static final String CHECKER_ACTION_STRING_HELP_END =
            CHECKER_ACTION_STRING_HELP + CHECKER_ACTION_STRING_HELP2;

	/**
	 * Fixer action list that `printFixerActionHelp` prints for `-hf`.
	 */
	private static final String FIXER_ACTION_STRING_HELP =
	        "Valid fixer actions (strings) are:" +
	        LINE_SEP + "  addchiralflag             add chiral flag to the molecule" +
	        LINE_SEP + "  aliastoatom               remove aliases from atoms" +
	        LINE_SEP + "  aliastocarbon             (deprecated) use converttocarbon" +
	        LINE_SEP + "  aliastogroup              convert atoms with aliases to abbreviated groups" +
	        LINE_SEP + "                            if the alias is recognized" +
	        LINE_SEP + "  clean                     calculate 2D coordinates" +
	        LINE_SEP + "  clearabsstereo            (deprecated) use removeinvalidchiralflag" +
	        LINE_SEP + "  contractgroup             contract all abbreviated groups" +
	        LINE_SEP + "  converttoelementalform    convert isotopes into elemental atoms" +
	        LINE_SEP + "  converttocarbon           remove alias values from atoms and" +
	        LINE_SEP + "                            convert the atom to a carbon" +
	        LINE_SEP + "  converttoionicform        convert covalent counterions to ionic form" +
	        LINE_SEP + "  converttometalloceneform  convert non-standard metallocene representations" +
	        LINE_SEP + "  converttoplaindoublebond  convert non-stereo double bonds with invalid" +
	        LINE_SEP + "                            stereo mark to plain double bonds" +
	        LINE_SEP + "  converttosingle           (deprecated) use converttosinglebond" +
	        LINE_SEP + "  converttosinglebond       convert faulty bonds to single bonds" +
	        LINE_SEP + "  converttowigglydoublebond convert non-stereo double bond represented by" +
	        LINE_SEP + "                            crossed double bond to wiggly bond representation" +
	        LINE_SEP + "                            into coordinated multicenter representation" +
	        LINE_SEP + "  crosseddoublebond         convert non-stereo double bond represented by" +
	        LINE_SEP + "                            wiggly bond to crossed double bond representation" +
	        LINE_SEP + "  crossedtowiggly           (deprecated) use converttowigglydoublebond" +
	        LINE_SEP + "  dearomatize               convert aromatic rings into Kekule form" +
	        LINE_SEP + "  expandgroup               expand all abbreviated groups if it is possible" +
	        LINE_SEP + "  fixmetallocene            converts metallocenes to coordinative multicenter layout" +
	        LINE_SEP + "  fixrgroupattachment       add missing attachments points to members" +
	        LINE_SEP + "                            with single location" +
	        LINE_SEP + "  fixunusedrgroups          delete unreferenced R-group definitions" +
	        LINE_SEP + "  fixvalence                correct valence problem by removing hydrogens" +
	        LINE_SEP + "                            or setting charges" +
	        LINE_SEP + "  mapmolecule               add atom maps to each atom of the molecule" +
	        LINE_SEP + "  mapreaction               add atom maps to the reaction" +
	        LINE_SEP + "  neutralize                remove charges from the molecule" +
	        LINE_SEP + "  partialclean              recalculate parts of the atom coordinates for 2D layout" +
	        LINE_SEP + "  pseudotogroup             convert pseudo atoms to abbreviated groups" +
	        LINE_SEP + "                            if pseudo label is a known abbreviated group" +
	        LINE_SEP + "  rearomatize               dearomatize the molecule and aromatize it again" +
	        LINE_SEP + "  removealias               remove alias values from atoms" +
	        LINE_SEP + "  removeatom                remove the problematic atoms from the molecule" +
	        LINE_SEP + "  removeatommap             remove atom map numbers" +
	        LINE_SEP + "  removeatomqueryproperty   remove atom query properties" +
	        LINE_SEP + "  removeatomvalue           remove atom values" +
	        LINE_SEP + "  removeattacheddata        remove non-excluded attached data from atoms" +
	        LINE_SEP + "  removebond                remove problematic bonds from the molecule" +
	        LINE_SEP + "  removebondtopology        remove bond topology from bonds" +
	        LINE_SEP + "  removeexplicith           remove explicit hydrogens" +
	        LINE_SEP + "  removeinvalidchiralflag   remove the chiral flag" +
            LINE_SEP + "  removereactingcenterbondmark" +
            LINE_SEP + "                            remove reacting center bond marks" +
            LINE_SEP + "  removestereoinversionretentionmark" +
            LINE_SEP + "                            remove stereo inversion retention mark" +
	        LINE_SEP + "  removeradical             convert radicals to non_radical atoms" +
	        LINE_SEP + "  removestereocarebox       remove stereo search markers from double bonds" +
	        LINE_SEP + "  removevalenceproperty     remove valence properties from atoms" +
	        LINE_SEP + "  removezcoordinate         set the z-coordinates of atoms to zero" +
	        LINE_SEP + "  ungroup                   ungroup all abbreviated groups" +
	        LINE_SEP + "  wedgeclean                recalculate the orientation of wedge bonds";

    /**
     * Filled by JCommander at the start of `run`; it is null before then, so `isFixing` and
     * `isHelpPrinting` may only be called after `run` has created it.
     */
    private StructureCheckOptions options;
    /**
     * Becomes true only when `run` reaches its last statement; help output, an early return on
     * configuration errors, or an exception thrown before the main try block leave it false.
     */
    private boolean isDone = false;
    /**
     * Overwritten for each molecule whose check or fix returns, so after a run it reflects the
     * most recent such molecule, not the whole input; a molecule whose processing throws leaves
     * the previous value in place.
     */
    private boolean isErrorOccurred = false;
    /**
     * Receives error text and stack traces; the constructor points it at a sink that drops
     * everything, and `run` replaces it with a file when `-l` is given.
     */
    private PrintStream logStream;

    /**
     * Opened lazily by `getReportStream`; it stays null unless a template report is requested.
     */
    private PrintStream reportStream = null;
    /**
     * Default destinations are standard output; `setupOutput` reassigns both, and a null value
     * means that category of molecule is not written at all.
     */
    private OutputStream outputStream = System.out;
    private OutputStream discardedStream = System.out;
    /**
     * Exporters are created on the first write by `getOutputExporter` and `getDiscardedExporter`;
     * when both streams are the same object, the two fields end up holding the same exporter.
     */
    private MolExporter outputExporter = null;
    private MolExporter discardedExporter = null;
    /**
     * Template-based report logger, created only when both a report pattern and a report path are
     * given.
     */
    private TemplateBasedLogger reporter;
    /**
     * Logger that stores the report in a molecule property named by `-rp`, unless reporting is
     * switched off.
     */
    private PropertyCheckerLogger propertyReporter;
    /**
     * Parsed form of `-rt`, set in `run` before output setup; it is used only together with a
     * report path.
     */
    private CheckerLogPattern reportPattern;

    /**
     * Installs a log stream whose `write` does nothing, so every `printStackTrace(logStream)` call
     * is harmless when no `-l` file is given.
     */
    StructureCheck(){
        this.logStream = new PrintStream(
                new OutputStream()
                {
                    // Drops each byte, which makes the default log stream a sink.
                    @Override
                    public void write(int i) {}
                });
    }

    /**
     * Starts the StructureCheck main program
     *
     * @param args command line arguments
     */
    public static void main( String[] args ) {
        // Registers the software name with the license handler singleton before any arguments are
        // parsed.
        LicenseHandler.getInstance().setSoftwareInformation("Beldetia", "Structure Checker CLI");

        // Any exception escaping `run` is reported here by message only. This covers JCommander
        // parse errors, unreadable log or configuration sources, and conflicting output options
        // from `setupOutput`.
        StructureCheck check = new StructureCheck();
        try {
            check.run( args );
        } catch ( Exception e ) {
            check.printError(e.getMessage());
        }
    }

    /**
     * Processing order: parse options, handle help, open the log, build the configuration reader,
     * set up outputs, validate, build the runner and loggers, process each input, then close
     * exporters and the report.
     */
    void run( String[] args ) {
        // Standard input is used only when no input arguments are given.
        InputStream inputStream = System.in;

        options = new StructureCheckOptions();
        JCommander jcommander = new JCommander(options);
        // JCommander rejects unknown options by throwing, which `main` catches and reports.
        jcommander.parse(args);
        // Help precedence is checker help, then fixer help, then general help; each one ends the
        // run without touching any input.
        if( options.helpCheckerAction ) {
            printCheckerActionHelp();
            return;
        }
        if( options.helpFixerAction ) {
            printFixerActionHelp();
            return;
        }
        // General help is also shown when `-c` is missing or empty, because no configuration means
        // there is nothing to run.
        if( isHelpPrinting() ) {
            printHelp();
            return;
        }
        // The log file is opened before the configuration is read, so configuration failures below
        // are logged to it.
        if ( options.logPath != null && ! options.logPath.isEmpty() ) {
            File logFile = new File( options.logPath );
            try {
                this.logStream = new PrintStream( new FileOutputStream( logFile ) );
            } catch ( FileNotFoundException e ) {
                // The assignment failed, so the stack trace still goes to the sink and only the
                // message reaches standard error.
                this.printError("Log file can not be written.");
                e.printStackTrace(logStream);
                throw new IllegalArgumentException(e);
            }
        }
        // The OCR option is accepted for compatibility but has no effect beyond this warning.
        if (options.ocr) {
            System.err.println("WARNING: \"--discard-scan-erros\" option is ignored.");
        }

        ConfigurationReader checkerConfigurationReader = null;

        // `options.config` is non-null and non-empty here, because `isHelpPrinting` returned
        // false.
        File configFile = new File(options.config);
        // Resolution order is: a readable regular file is parsed as XML; otherwise the string is
        // tried as a URL and its content is parsed as XML. Only a string without a recognised
        // protocol, which makes the URL constructor throw MalformedURLException, becomes an action
        // string.
        if (configFile.canRead() && configFile.isFile()) {
            try {
                checkerConfigurationReader = new XMLBasedConfigurationReader(new FileInputStream(configFile));
            } catch (FileNotFoundException e) {
                printError("Configuration file is not readable!");
                e.printStackTrace(logStream);
                throw new IllegalArgumentException(e);
            }
        } else {
            // not a readable file: try it as a URL, otherwise as an action string
            try {
                URL url = new URL(options.config);
                checkerConfigurationReader = new XMLBasedConfigurationReader(url.openStream());
            } catch (MalformedURLException e) {
                // For example, "aromaticity..valence" has no protocol, so it ends up here and is
                // read as two actions separated by "..".
                checkerConfigurationReader = new ActionStringBasedConfigurationReader(options.config);
            } catch (IOException e) {
                // A well-formed URL that cannot be opened is a hard error and is not treated as an
                // action string.
                printError("Configuration URL is not readable!");
                e.printStackTrace(logStream);
                throw new IllegalArgumentException(e);
            }
        }
        
        // Parsed even when no report path is given, but the template reporter below is created
        // only when both are present.
        if ( options.reportPattern != null) {
            reportPattern = CheckerLogPattern.parse( options.reportPattern );
        }

        // Called outside the try block, so an IllegalArgumentException for conflicting `-t`, `-o`
        // and `-d` options escapes to `main` and `isDone` stays false.
        this.setupOutput();
        try {
            // Configuration errors are printed to standard error; without `-ic` the run stops here
            // before any molecule is read, and with it processing continues.
            String errors = this.validateConfiguration(checkerConfigurationReader);
            if( ! errors.isEmpty() ) {
                System.err.print(errors);
                if ( !options.ignoreConfigurationErrors ) {
                    return;
                }
            }
            
            // The runner is built from the same reader that was just validated.
            AdvancedCheckerRunner runner = new AdvancedCheckerRunner(checkerConfigurationReader);
            // Every checker whose descriptor asks for a fix mode of ASK is switched to FIX, so in
            // fix mode such checkers fix without any prompt.
            for (StructureChecker checker : runner.getCheckerConfiguration()) {
                if (FixMode.ASK.equals(checker.getDescriptor().getFixMode())) {
                    checker.getDescriptor().setFixMode(FixMode.FIX);
                }
            }
            // The group forwards checker results to each logger added below; with no report
            // options it stays empty.
            CheckerLoggerGroup group = new CheckerLoggerGroup();
            runner.setLogger(group);
            // Configuration errors have already been reported, and either accepted with `-ic` or
            // the run has returned, so the runner is told to ignore them.
            runner.setIgnoreConfigurationErrors(true);
            
            // An empty but non-null report path still passes this test; `getReportStream` then
            // falls back to standard output.
            if (reportPattern != null && options.reportPath != null) {
                this.reporter = new TemplateBasedLogger(reportPattern, this.getReportStream());
                // The reporter receives the list of input arguments, which is null or empty when
                // reading from standard input.
                this.reporter.setEntryInfo(options.files);
                if (options.reportFormat != null) {
                    this.reporter.setFormat(options.reportFormat);
                } 

                group.add(this.reporter);
            }
            
            // The property reporter is independent of the template reporter, and `--no-report`
            // suppresses it.
            if (!options.noReport && options.reportProperty != null) {
                this.propertyReporter = new PropertyCheckerLogger(options.reportProperty);
                group.add(propertyReporter);
            }

            // "System.in" is the input name used in error messages for standard input.
            if ( options.files == null || options.files.isEmpty() ) {
                this.processInput(inputStream, runner, "System.in");
            } else {
                Iterator<String> iterator = options.files.iterator();
                while ( iterator.hasNext() ) {
                    String input = iterator.next();
                    // Each argument is either an existing file or literal molecule data; see
                    // `createInputStream`.
                    inputStream = createInputStream(input);
                    this.processInput(inputStream, runner, input);
                }
            }

            // Closing the exporters flushes buffered output. When both streams are shared, both
            // fields refer to one exporter.
            if( discardedExporter != null ) {
                this.discardedExporter.close();
            }
            if( outputExporter != null ) {
                this.outputExporter.close();
            }
            // The group and report stream are closed only when a template reporter was created,
            // and that report stream may be standard output.
            if( reporter != null ) {
                group.close();
                if( this.getReportStream() != null) {
                    this.getReportStream().close();
                }
            }
        } catch ( Exception e ) {
            this.printError(e.getMessage());
            e.printStackTrace(this.logStream);
        }
        this.isDone = true;
    }

    /**
     * Collects the error message of each InvalidChecker in the reader's list, one per line; an
     * empty string means the configuration is valid. For example, two invalid actions yield two
     * lines.
     */
    private String validateConfiguration(ConfigurationReader checkerConfigurationReader) {
        StringBuilder builder = new StringBuilder();
        for (StructureChecker checker : checkerConfigurationReader.getCheckerList()) {
            if ( checker instanceof InvalidChecker ) {
                builder.append(((InvalidChecker) checker).getErrorMessage());
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Assigns the accepted and discarded streams according to `-t`. A null stream disables that
     * category, and a null or empty path means standard output.
     */
    private void setupOutput() {
        switch ( options.type ) {
            // Accepted-only output rejects `-d` and disables discarded output by nulling its
            // stream.
            case Accepted:
                if ( options.discardedPath != null && ! options.discardedPath.isEmpty() ) {
                    throw new IllegalArgumentException("For output type \"accepted\" the following parameter is not usable: -d --discarded");
                }
                this.outputStream = this.createOutputStream(options.outputPath);
                this.discardedStream = null;
                break;
            // Discarded-only output rejects `-o` and disables accepted output.
            case Discarded:
                if ( options.outputPath != null && ! options.outputPath.isEmpty() ) {
                    throw new IllegalArgumentException("For output type \"discarded\" the following parameter is not usable: -o --output");
                }
                this.outputStream = null;
                this.discardedStream = this.createOutputStream(options.discardedPath);
                break;
            // At least one path is required. For example, `-t separated -o out.smi` without `-d`
            // sends accepted molecules to out.smi and discarded ones to standard output.
            case Separated:
                if ((options.discardedPath == null || options.discardedPath.isEmpty())
                        && (options.outputPath == null || options.outputPath.isEmpty())) {
                    throw new IllegalArgumentException("For output type \"separated\" must define one of the following: -o --output; -d --discarded");
                }
                this.outputStream = this.createOutputStream(options.outputPath);
                this.discardedStream = this.createOutputStream(options.discardedPath);
                break;
            // Single output, the default, uses one stream for both categories; the identical
            // object lets the exporter getters share a single exporter.
            default:
                this.outputStream = this.createOutputStream(options.outputPath);
                this.discardedStream = this.outputStream;
                break;
        }
    }

    /**
     * Reads molecules one by one from `inputStream`, runs each through the runner and writes it to
     * the discarded or accepted exporter. The `name` argument only labels error messages.
     */
    private void processInput(InputStream inputStream, CheckerRunner runner, String name) throws IOException, MolExportException {
        try (MolImporter importer = new MolImporter(inputStream)) {
            Molecule tempMol;
            long inputCounter = 0;
            // The first read happens before the loop; a null result means empty input, so the loop
            // body never runs.
            boolean endReached = (tempMol = importer.read()) == null;
            while (!endReached) {
                // One-based index of the molecule being processed, used in error messages. It is
                // not advanced on a failed read, so an import error is reported with the index of
                // the previous molecule.
                inputCounter++;
                try {
                    runner.setMolecule(tempMol);
                    // In fix mode a false result from `fix` counts as an error; in check mode any
                    // non-empty result from `checkAndWait` does.
                    if (this.isFixing()) {
                        this.isErrorOccurred = !runner.fix();
                    } else {
                        this.isErrorOccurred = !runner.checkAndWait().isEmpty();
                    }
                    // A null exporter means that category is disabled by the output type, so the
                    // molecule is silently dropped.
                    if ( this.isErrorOccurred ) {
                        if (this.getDiscardedExporter() != null) {
                            this.getDiscardedExporter().write(tempMol);
                        }
                    } else {
                        if (this.getOutputExporter() != null) {
                            this.getOutputExporter().write(tempMol);
                        }
                    }
                } catch ( Exception e ) {
                    this.printError(
                            "Checking/fixing molecule caused error: "
                            + e.getClass().getName()
                            + ", message: " + e.getMessage(),
                            name, inputCounter);
                    e.printStackTrace(logStream);
                }
                // A bad record is not processed again as the molecule before it: the reading is
                // repeated until a molecule or the end is read.
                for (boolean read = false; !read; ) {
                    try {
                        endReached = (tempMol = importer.read()) == null;
                        read = true;
                    } catch (MolFormatException ex) {
                        ex.printStackTrace(logStream);
                        String message = "Importing molecule caused error: " + ex.getClass().getName() + ", message: " + ex.getMessage();
                        // With `-g` the bad record is reported and the loop tries the next one;
                        // without it the import error is rethrown, carrying the same message.
                        if (options.ignoreErrors) {
                            this.printError(message, name, inputCounter);
                        } else {
                            ex.printStackTrace(logStream);
                            throw new MolFormatException(message, ex);
                        }
                    }
                }
            }
        } catch (IOException e) {
            if (inputStream != null) {
                inputStream.close();
            }
            this.printError("Can't process input: " + name + " skipping.");
            e.printStackTrace(logStream);
        }
    }

    /**
     * Writes the same error to the log stream and to standard error, prefixed by input name and
     * molecule index, for example "Error occurred at input [in.sdf] in molecule [3]:".
     */
    private void printError(String error, String input, long moleculeIndex) {
        if(this.logStream != null ){
            this.logStream.println("Error occurred at input [" + input + "] in molecule [" + moleculeIndex + "]: ");
            this.logStream.println(error);
        }
        System.err.println("Error occurred at input [" + input + "] in molecule [" + moleculeIndex + "]:");
        System.err.println(error);
    }
    
    /**
     * Reports an error not tied to a molecule, to the log stream if set and always to standard
     * error.
     */
    private void printError(String error) {
	if(this.logStream != null ){
		this.logStream.println("Error occurred:");
        this.logStream.println(error);
	}
	System.err.println("Error occurred: " + error);
    }

    /**
     * Treats the argument as a file when it exists. A directory also exists, but FileInputStream
     * then throws FileNotFoundException, which becomes an IllegalArgumentException.
     */
    private InputStream createInputStream(String inputString) {
        InputStream inputStream = null;
        File inputFile = new File(inputString);
        if (inputFile.exists()) {
            try {
                inputStream = new FileInputStream(inputFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace(this.logStream);
                throw new IllegalArgumentException(e);
            }
        } else {
            // not a file: the argument itself is read as molecule data
            inputStream = new ByteArrayInputStream(inputString.getBytes());
        }
        return inputStream;
    }

    /**
     * A non-empty path is opened with FileOutputStream, which truncates an existing file; failure
     * to open it becomes an IllegalArgumentException.
     */
    private OutputStream createOutputStream(String path) {
        OutputStream outputStream;
        // A null or empty path means standard output. A file path is echoed to standard error,
        // which keeps it apart from molecule output on standard output.
        if (path != null && !path.isEmpty()) {
            try {
                outputStream = new FileOutputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace(this.logStream);
                throw new IllegalArgumentException(e);
            }
            System.err.println(path);
        } else {
            outputStream = System.out;
        }
        return outputStream;
    }

    private void printHelp() {
        System.out.println( StructureCheck.HELP_STRING );
    }
    
    private void printCheckerActionHelp() {
        System.out.println( StructureCheck.CHECKER_ACTION_STRING_HELP_END );
    }
    
    private void printFixerActionHelp() {
        System.out.println( StructureCheck.FIXER_ACTION_STRING_HELP );
    }

    /**
     * Fix mode is on when either the deprecated `-x` flag or `-m fix` is given.
     */
    private boolean isFixing(){
        return this.options.fix || this.options.mode.equals(StructureCheckOptions.Mode.Fix);
    }

    /**
     * True when `-h` is given or when `-c` is missing or empty.
     */
    boolean isHelpPrinting() {
        return ( this.options.help ) || ( this.options.config == null ) || ( this.options.config.isEmpty() );
    }

    /**
     * Lets callers in the package see whether `run` reached its end.
     */
    boolean isDone() {
        return this.isDone;
    }

    /**
     * Outcome of the most recent molecule processed; see the field.
     */
    boolean isErrorOccurred() {
        return this.isErrorOccurred;
    }

    /**
     * Matches formats that end in "smiles" or "smarts", so "smiles" qualifies but "smiles:u" does
     * not, because it ends in options; null never qualifies.
     */
    private static boolean isDaylightFormatWithoutOptions(String format) {
        return ((format != null) && (format.endsWith("smiles") || format.endsWith("smarts")));
    }

    /**
     * Creates the accepted exporter on first use. If both streams are the same object and the
     * discarded exporter already exists, it is reused, so single output writes through one
     * exporter. For example, if the first molecule is discarded, its exporter is the one later
     * accepted molecules share.
     */
    private MolExporter getOutputExporter() throws Exception {
        if (this.outputExporter == null) {
            // For such formats the report property is appended as an exported field, e.g.
            // "smiles" with -rp REPORT gives "smiles:TREPORT".
            String header = (isDaylightFormatWithoutOptions(options.format) && !options.noReport && options.reportProperty != null) ? options.format + ":T" + options.reportProperty : options.format;
            if (this.discardedStream != null && this.outputStream != null  
                    && this.discardedStream.equals(this.outputStream) && this.discardedExporter != null) {
                this.outputExporter = this.discardedExporter;
            } else if (this.outputStream != null) {
                try {
                    this.outputExporter = new MolExporter(this.outputStream, header);
                } catch (Exception e) {
                    this.printError("Output molecule file can not be written!");
                    e.printStackTrace(this.logStream);
                    throw e;
                }
            }
        }
        return this.outputExporter;
    }

    /**
     * Mirror of `getOutputExporter` for discarded molecules; it reuses the accepted exporter when
     * the streams are identical and returns null when the discarded stream is null.
     */
    private MolExporter getDiscardedExporter() throws Exception {
        if (this.discardedExporter == null) {
            String header = (isDaylightFormatWithoutOptions(options.format) && !options.noReport && options.reportProperty != null) ?  options.format + ":T" + options.reportProperty : options.format;
            if (this.discardedStream != null && this.outputStream != null  
                    && this.discardedStream.equals(this.outputStream) && this.outputExporter != null) {
                this.discardedExporter = this.outputExporter;
            } else if (this.discardedStream != null) {
                try {
                    this.discardedExporter = new MolExporter(this.discardedStream, header);
                } catch (Exception e) {
                    this.printError("Discarded molecule file can not be written!");
                    e.printStackTrace(this.logStream);
                    throw e;
                }
            }
        }
        return this.discardedExporter;
    }

    /**
     * Opens the report file on first use, or falls back to standard output when the path is null
     * or empty; an open failure is reported and rethrown.
     */
    private PrintStream getReportStream() throws FileNotFoundException {
        if (this.reportStream == null) {
            try {
                if (options.reportPath != null && ! options.reportPath.isEmpty()) {
                    this.reportStream = new PrintStream(options.reportPath);
                } else {
                    this.reportStream = System.out;
                }
            } catch (FileNotFoundException e) {
                this.printError("Report file can not be written!");
                e.printStackTrace(this.logStream);
                throw e;
            }
        }
        return this.reportStream;
    }
}
