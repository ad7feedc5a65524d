/*
 * Holds the structure checker's command-line settings as public fields that JCommander fills when
 * an argument array is parsed into an instance of this class. Each field's initializer is the
 * value kept when its option is absent, and string options without an initializer stay null. The
 * mode and output-type options pass their text through the nested converters. These map it
 * case-insensitively onto the two enums and fall back to a default instead of rejecting unknown
 * text.
 */
package beldetia.checkers;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.Parameter;
import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * Commandline parameters of the structure checker console application.
 */
@PublicApi
public class StructureCheckOptions {

    /**
     * Boolean options take no value in JCommander, so giving the flag alone sets this to true; the
     * other boolean flags below work the same way.
     */
    @Parameter(names={"-h", "--help"}, description="help text generation")
    public boolean help = false;

    @Parameter(names={"-hc", "--help-checker-action"}, description="checker action help text generation")
    public boolean helpCheckerAction = false;

    @Parameter(names={"-hf", "--help-fixer-action"}, description="fixer action help text generation")
    public boolean helpFixerAction = false;

    /**
     * Stays null unless -c is given; no default configuration string is set here.
     */
    @Parameter(names={"-c", "--config"}, description="action string configuration")
    public String config;

    /**
     * The raw text goes through ModeConverter, so "-m FIX" yields Fix while "-m repair" still
     * yields Check.
     */
    @Parameter(names={"-m", "--mode"}, description="mode of the operation: fix or check",converter=ModeConverter.class)
    public Mode mode = Mode.Check;

    /**
     * Values returned by ModeConverter; any other text maps to Check.
     */
    public enum Mode{
        Check,
        Fix
    }

    /**
     * Parsed by TypeConverter; leaving -t out keeps Single.
     */
    @Parameter(names={"-t", "--output-type"}, description="output type",converter=TypeConverter.class)
    public Type type = Type.Single;

    /**
     * Values returned by TypeConverter; any other text maps to Single.
     */
    public enum Type{
        Single,
        Separated,
        Accepted,
        Discarded
    }

    /**
     * Free text that is not checked here; "smiles" applies when -f is absent.
     */
    @Parameter(names={"-f", "--format"}, description="output file format")
    public String format = "smiles";

    /**
     * Like the other path options below, this is null until its option is given.
     */
    @Parameter(names={"-o", "--output"}, description="output file (default: standard output)")
    public String outputPath;

    @Parameter(names={"-d", "--discarded"}, description="writes molecules with structure error to a separate file")
    public String discardedPath;

    @Parameter(names={"-rf", "--report-file"}, description="writes report to a file")
    public String reportPath;

    @Parameter(names={"-rp", "--report-property"}, description="writes report to the property of the output, with the specified propery name")
    public String reportProperty;

    /**
     * Free text like format; "old" is kept when -rt is absent.
     */
    @Parameter(names={"-rt", "--report-pattern"}, description="pattern for the report")
    public String reportPattern = "old";

    @Parameter(names={"-re", "--report-format"}, description="molecule format in the report")
    public String reportFormat;

    @Parameter(names={"-l", "--log"}, description="writes software-error log messages to file")
    public String logPath;

    @Parameter(names={"-ocr", "--discard-scan-erros"}, description="discard incorrectly scanned molecules")
    public boolean ocr = false;

    /**
     * Separate from the mode field; setting -x does not change mode within this class.
     */
    @Parameter(names="-x", description="Fix mode enabled. - deprecated")
    public boolean fix = false;

    @Parameter(names={"-g", "--ignore-errors"}, description="Ignores errors in input files")
    public boolean ignoreErrors = false;

    @Parameter(names={"-ic", "--ignore-config-errors"}, description="Ignores configuration errors, and runs")
    public boolean ignoreConfigurationErrors = false;

    @Parameter(names={"-n", "--no-report"}, description="Does not generate report")
    public boolean noReport = false;

    /**
     * Positional arguments, so every token without an option name lands here; stays null when none
     * are given.
     */
    @Parameter(description="The list of input files")
    public List<String> files;

    /**
     * Matches case-insensitively; an unknown value silently falls back to Check instead of failing
     * parsing.
     */
    public static final class ModeConverter implements IStringConverter<Mode> {
        /**
         * JCommander passes the token that follows -m or --mode as value.
         */
        @Override
        public Mode convert(String value) {
            // equalsIgnoreCase returns false for a null argument, so a null value also reaches the
            // Check fallback.
            if ("fix".equalsIgnoreCase(value))
                return Mode.Fix;
            else if ("check".equalsIgnoreCase(value))
                return Mode.Check;

            //default is check
            return Mode.Check;
        }
    }

    /**
     * Matches case-insensitively; an unknown value silently falls back to Single instead of
     * failing parsing.
     */
    public static final class TypeConverter implements IStringConverter<Type> {
        @Override
        public Type convert(String value) {
            // Tests run in order, so "Accepted" fails the first two checks and matches the third,
            // returning Accepted; "both" matches none and returns Single.
            if ("separated".equalsIgnoreCase(value))
                return Type.Separated;
            else if ("single".equalsIgnoreCase(value))
                return Type.Single;
            else if ("accepted".equalsIgnoreCase(value))
                return Type.Accepted;
            else if ("discarded".equalsIgnoreCase(value))
                return Type.Discarded;

            //default is single
            return Type.Single;
        }
    }
}
