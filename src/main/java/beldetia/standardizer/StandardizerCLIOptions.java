package beldetia.standardizer;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;

import java.util.List;
import java.util.logging.Level;

/**
 * Command line options of {@link StandardizerCLI}, as listed in its help text.
 */
class StandardizerCLIOptions {

    @Parameter(description = "input file(s)/string(s)")
    List<String> inputs;

    @Parameter(names = {"-h", "--help"}, help = true, description = "this help message")
    boolean help;

    @Parameter(names = {"-ha", "--help-action"}, description = "list of available actions")
    boolean helpaction;

    @Parameter(names = {"-g", "--ignore-error"}, description = "continue with next molecule on error")
    boolean ignoreError;

    @Parameter(names = "--empty-mol-on-error", description = "write an empty molecule, and continue with next molecule on error")
    boolean emptyMolOnError;

    @Parameter(names = "--unstandardized-mol-on-error", description = "write the original molecule, and continue with next molecule on error")
    boolean unstandardizedMolOnError;

    @Parameter(names = {"-c", "--config"}, description = "configuration XML file or action string")
    String config;

    @Parameter(names = {"-f", "--format"}, description = "output file format")
    String format = "smiles";

    @Parameter(names = {"-o", "--output"}, description = "output file")
    String outputPath;

    @Parameter(names = {"-e", "--export-fields-to-smiles"}, description = "export property fields to SMILES")
    boolean exportFieldsToSmiles;

    @Parameter(names = {"-v", "--verbose"}, description = "verbose output with time results")
    boolean verbose;

    @Parameter(names = {"-s", "--single-thread"}, description = "standardize in one thread")
    boolean singleThread;

    @Parameter(names = "--log", description = "write log messages to file")
    String logPath;

    @Parameter(names = "--loglevel", converter = LevelConverter.class, description = "sets the log level")
    Level logLevel = Level.OFF;

    @Parameter(names = {"-rp", "--report-property"}, description = "name of the property to write report")
    String reportPropertyName;

    /**
     * Converts a log level name in any case.
     */
    public static class LevelConverter implements IStringConverter<Level> {
        @Override
        public Level convert(String value) {
            try {
                return Level.parse(value.toUpperCase());
            } catch (IllegalArgumentException e) {
                throw new ParameterException("Invalid log level: " + value);
            }
        }
    }
}
